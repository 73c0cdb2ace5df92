package com.zalvidor.shentu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalvidor.shentu.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * The host that runs the launcher (see README: the start command). Robolectric plays the device: a
 * landscape 1280 x 720 screen whose main looper runs while downloads go on in the background. It
 * allows every permission the app asks for and prints each, launches the app's own activities, prints
 * the other intents the system would open, and after each step saves the window of the activity on
 * screen and each of its dialogs as a PNG under target/screens/ and prints their texts. Typed lines on
 * standard input are the user, until the app has ended: "tap IdName", "tap IdName N" (row N of a list
 * or grid), which reach a shown view of the topmost window only, "back", "wait N" (seconds).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private ActivityController<? extends Activity> controller;
    private int step;
    private int toasts;
    private int allowed;
    /** Whether none of the app's activities is left running. */
    private boolean ended;
    private int reports;

    @Test
    public void run() throws Exception {
        Host.serve();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        afterStep("start");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; !ended && (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            // A blank or all-space line splits into one empty word.
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + line.trim());
            if (words[0].equals("wait") && words.length == 2) {
                // Seconds may be fractional: "wait 0.5" runs 500 ms.
                run(Math.round(Double.parseDouble(words[1]) * 1000));
            } else if (words[0].equals("back")) {
                // Back goes to the topmost dialog first, then to the activity.
                List<Dialog> dialogs = Host.dialogs(controller.get());
                if (!dialogs.isEmpty()) {
                    dialogs.get(dialogs.size() - 1).onBackPressed();
                } else {
                    controller.get().onBackPressed();
                }
            } else if (words[0].equals("tap") && words.length >= 2) {
                tap(words[1], words.length > 2 ? Integer.parseInt(words[2]) : -1);
            } else {
                System.out.println("? tap IdName [N] | back | wait N");
                continue;
            }
            afterStep(line.trim());
        }
    }

    private void tap(String idName, int row) {
        Activity activity = controller.get();
        List<View> roots = Host.windows(activity);
        // Only the topmost window is searched, so views under a dialog cannot be tapped.
        View view = roots.get(roots.size() - 1).findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
        if (view == null || !view.isShown()) {
            System.out.println("no view " + idName + " on screen");
        } else if (row < 0) {
            view.performClick();
        } else if (view instanceof AdapterView && row < ((AdapterView<?>) view).getCount()) {
            AdapterView<?> list = (AdapterView<?>) view;
            // getChildAt takes an index among shown children, so the first visible position is
            // subtracted; a row off screen gives a null child.
            View child = list.getChildAt(row - list.getFirstVisiblePosition());
            list.performItemClick(child, row, list.getItemIdAtPosition(row));
        } else {
            System.out.println("no row " + row + " in " + idName);
        }
    }

    /** Runs the main looper for the given real time, doing the host's part as it goes. */
    private void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Runs at least one 20 ms slice even for "wait 0" or after the app has ended.
        do {
            Host.run(controller.get(), 20);
            host();
        } while (System.currentTimeMillis() < end && !ended);
    }

    private void host() {
        // The index makes each permission request print once.
        while (allowed < Host.asked.size()) {
            System.out.println("allowed: " + Host.asked.get(allowed++));
        }
        // Read before the started activities: the app starts the next one before it finishes this one.
        ActivityController<? extends Activity> current = controller;
        boolean finishing = current.get().isFinishing();
        // what the tracking server's stand-in received since the last look
        for (; reports < Host.reports.size(); reports++) {
            System.out.println("tracking server got: " + Host.reports.get(reports));
        }
        ShadowActivity shadow = shadowOf(controller.get());
        for (Intent intent; (intent = shadow.getNextStartedActivity()) != null; ) {
            Class<? extends Activity> own = ownActivity(intent);
            // Permission requests were already allowed and printed above, so their intents are
            // dropped.
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                continue;
            } else if (own == null) {
                System.out.println("the system would open: " + intent + " " + intent.getExtras());
                continue;
            }
            System.out.println("start " + own.getSimpleName());
            ActivityController<? extends Activity> old = controller;
            // The new activity replaces the old as the one on screen, taking its intent.
            controller = Robolectric.buildActivity(own, intent).setup();
            // A previous activity that is not finishing stays alive behind the new one.
            if (old.get().isFinishing()) {
                old.pause().stop().destroy();
            }
        }
        // Ended only if the activity on screen at the start of this look was finishing and no own
        // activity took its place.
        ended = finishing && controller == current;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> ownActivity(Intent intent) {
        // Only classes in the app's own package are started here; any other intent is printed
        // instead.
        if (intent.getComponent() == null || !intent.getComponent().getClassName().startsWith("com.zalvidor.shentu.")) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private void afterStep(String what) throws Exception {
        // Lets the looper settle for half a second before the screen is captured.
        run(500);
        step++;
        File dir = new File("target/screens");
        dir.mkdirs();
        List<View> roots = Host.windows(controller.get());
        System.out.println("== step " + step + ": " + what + " (" + controller.get().getClass().getSimpleName() + ")");
        if (ended) {
            System.out.println("the app has ended");
            return;
        }
        for (int i = 0; i < roots.size(); i++) {
            View root = roots.get(i);
            // Bitmap.createBitmap rejects a zero width or height, so unlaid-out windows get no
            // PNG, though their texts are still printed.
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // Step 3, window 1 gives 03-1.png.
                File png = new File(dir, String.format("%02d-%d.png", step, i));
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("-- window " + i + ": " + png.getPath());
            }
            printTexts(root);
        }
        // Several toasts in one step print only the latest.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void printTexts(View view) {
        // A view that is not visible hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Views without an id print with empty brackets.
            String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            System.out.println("   [" + name + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

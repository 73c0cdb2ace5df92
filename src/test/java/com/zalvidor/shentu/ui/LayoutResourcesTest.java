/*
 * Looks pictures up by name through UIUtil.getDrawableId and decodes each, then sets ScreenUtil's
 * real pixel size and reads back the sizes UIUtil and UIViewAutoSize give a button in a
 * RelativeLayout.
 */
package com.zalvidor.shentu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.selreria.base.util.ScreenUtil;
import com.selreria.base.util.UIUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The pictures the code decodes are bitmaps, and sizes follow the 1280 x 720 design; a layout's
 * missing or mistyped view already fails the screen tests, which look up each one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LayoutResourcesTest {
    @Test
    public void picturesHaveTheKindsTheCodeNeeds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String name : ("image01 image02 image03 image04 image05 image31 image32 image42 image44 image55"
                + " launcher_1851400078 launcher_1851400094 launcher_1851400096").split(" ")) {
            // BitmapFactory.decodeStream returns null for data it cannot decode, such as an XML
            // drawable, and the assertion message names the picture that fails.
            assertNotNull(name, BitmapFactory.decodeStream(activity.getResources().openRawResource(UIUtil.getDrawableId(activity, name))));
        }
    }

    @Test
    public void sizesFollowThe1280x720DesignOnAScreenOfAnotherSize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 1920 x 1080 is 1.5 times the design, so 588 x 364 becomes 882 x 546 and a text size of
        // 24 becomes 36.
        ScreenUtil.sRealPixelWidth = 1920;
        ScreenUtil.sRealPixelHeight = 1080;
        RelativeLayout layout = new RelativeLayout(activity);
        Button button = new Button(activity);
        layout.addView(button, new RelativeLayout.LayoutParams(10, 10));
        UIUtil.setVisibleSize(button, 588.0, 364.0);
        assertEquals(882, button.getLayoutParams().width);
        assertEquals(546, button.getLayoutParams().height);
        UIUtil.setButtonTextSize(button, 24);
        assertEquals(36f, button.getTextSize(), 0.01f);
        // autoSize takes the button's size from the st_image_128 picture, scaled the same way.
        UIViewAutoSize.autoSize(activity, UIUtil.getDrawableId(activity, "st_image_128"), button);
        assertEquals(406, button.getLayoutParams().width);
        assertEquals(129, button.getLayoutParams().height);
        // Reads the real size from the activity again, so the values set above do not carry over.
        ScreenUtil.init(activity);
    }
}

package com.zalvidor.shentu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The device and the network around the app, for the start command and the tests: the stand-in
 * download server (stubs/server on 127.0.0.1:18765, the address the config asset names, and the
 * merged-server API that stubs/hosts maps to loopback port 80), the tracking server's stand-in (HTTPS
 * on loopback port 443 for the names stubs/hosts maps there), a user who allows every permission,
 * the main looper run while downloads go on in the background, and the static state of the app and
 * its stand-ins put back as it was before the first test of the JVM.
 */
public final class Host {
    /**
     * Must match the port in the addresses the config asset names.
     */
    public static final int PORT = 18765;
    /** Replies that stand in place of the files of stubs/server: path to body, or to null for 404. */
    public static final Map<String, byte[]> replies = Collections.synchronizedMap(new HashMap<String, byte[]>());
    /**
     * Full URI with query, in the order of arrival, for the download port and port 80.
     */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** What the tracking server's stand-in received: path?query, then the body if any. */
    public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    /** Permissions the user denies when asked; each permission asked, in order. */
    public static final Set<String> denied = ConcurrentHashMap.newKeySet();
    public static final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Taken when the class loads, that is once per JVM, before any test has changed static state.
     */
    private static final Map<Field, Object> initial = snapshot();
    private static final List<HttpServer> servers = new ArrayList<>();
    private static ShadowActivity.PermissionsRequest answered;

    private Host() {
    }

    /** Serves stubs/server on the download port, the merged-server API on port 80, the tracking on 443. */
    public static void serve() throws Exception {
        // A second call does nothing until reset has stopped and cleared the servers.
        if (servers.isEmpty()) {
            servers.add(server(PORT));
            servers.add(server(80));
            servers.add(tracking());
        }
    }

    private static HttpServer server(int port) throws IOException {
        // Bound to loopback only. Ports 80 and 443 are below 1024, which on many systems needs the
        // right to bind them.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestURI().toString());
            File file = new File("stubs/server" + path);
            // A reply wins over the file. A path with ".." is never read from disk.
            byte[] body = replies.containsKey(path) ? replies.get(path)
                    : file.isFile() && !path.contains("..") ? Files.readAllBytes(file.toPath()) : null;
            // A length of -1 sends no body, for the 404.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    /**
     * The tracking server's stand-in: answers each request with 200 and no body. Its key and certificate
     * are stubs/tracking.p12 (see README), which the JVM of `start` and of the tests also trusts.
     */
    private static HttpServer tracking() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/tracking.p12")) {
            // The same password opens the store and, below, its key.
            keys.load(in, "tracking".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "tracking".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // No trust managers and no random source are given, so the defaults are used.
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The body follows after one space, and only when there is one.
            reports.add(exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void reply(String path, String body) {
        replies.put(path, body == null ? null : body.getBytes(StandardCharsets.UTF_8));
    }

    /** Stops the servers and puts every static field of the app back as it was. */
    public static void reset() throws Exception {
        for (HttpServer server : servers) {
            // Stops without waiting. The list is cleared, so the next serve starts new servers.
            server.stop(0);
        }
        servers.clear();
        replies.clear();
        requests.clear();
        reports.clear();
        denied.clear();
        asked.clear();
        answered = null;
        for (Map.Entry<Field, Object> entry : initial.entrySet()) {
            // The running test's application has set itself already; the snapshot may hold an earlier one.
            if (!Application.class.isAssignableFrom(entry.getKey().getType())) {
                restore(entry.getKey(), entry.getValue());
            }
        }
    }

    private static Map<Field, Object> snapshot() {
        Map<Field, Object> fields = new HashMap<>();
        try {
            // EventBus lies outside com/ and would escape the walk below, so its static state is
            // added by name.
            List<String> names = new ArrayList<>(Arrays.asList("org.greenrobot.eventbus.EventBus"));
            File classes = new File("target/classes");
            Files.walk(classes.toPath()).map(p -> classes.toPath().relativize(p).toString())
                    .filter(p -> p.startsWith("com/") && p.endsWith(".class") && !p.contains("$"))
                    .forEach(p -> names.add(p.substring(0, p.length() - 6).replace('/', '.')));
            for (String name : names) {
                // forName runs the class's static initializers, so the values taken are those
                // after loading.
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        // Copied, so later changes to a list or map in the field do not reach the
                        // snapshot.
                        fields.put(field, copy(field.get(null)));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return fields;
    }

    /** Puts a static field back; a final list (such as a stand-in's record) gets its old content. */
    @SuppressWarnings("unchecked")
    private static void restore(Field field, Object value) throws IllegalAccessException {
        Object current = field.get(null);
        if (!Modifier.isFinal(field.getModifiers())) {
            // Copied again, so each test changes its own list or map and never the snapshot.
            field.set(null, copy(value));
        } else if (current instanceof List) {
            ((List<Object>) current).clear();
            ((List<Object>) current).addAll((List<?>) value);
        }
    }

    private static Object copy(Object value) {
        // Shallow: only List and Map get a new container, and their elements are shared.
        return value instanceof List ? new ArrayList<>((List<?>) value)
                : value instanceof Map ? new HashMap<>((Map<?, ?>) value) : value;
    }

    /** Runs the main looper for the given real time while the user allows what the activity asks. */
    public static void run(Activity activity, long millis) throws InterruptedException {
        runUntil(activity, () -> false, millis);
    }

    /** Runs the main looper until the condition holds or the time is up; tells which. */
    public static boolean runUntil(Activity activity, BooleanSupplier done, long millis) throws InterruptedException {
        // Real time, not looper time.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            // The condition is tested before the deadline, so if it holds when the time runs out
            // it still counts as done.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The sleep lets background downloads move on; idleFor then moves the main looper
            // clock 20 ms and runs what is due.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            allow(activity);
        }
        return true;
    }

    /** Answers the activity's last permission request as a user who allows it, but what is denied. */
    public static void allow(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Each request object is answered once, however often allow runs.
        if (request != null && request != answered) {
            answered = request;
            // Entries left at 0 mean PERMISSION_GRANTED.
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                String permission = request.requestedPermissions[i];
                asked.add(permission);
                if (denied.contains(permission)) {
                    results[i] = PackageManager.PERMISSION_DENIED;
                } else {
                    // Granted on the application too, so later permission checks see it.
                    shadowOf(activity.getApplication()).grantPermissions(permission);
                }
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    /** The activity's window, then each of its dialogs that is showing, the topmost last. */
    public static List<View> windows(Activity activity) {
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        for (Dialog dialog : dialogs(activity)) {
            roots.add(dialog.getWindow().getDecorView());
        }
        return roots;
    }

    /** The dialogs showing that belong to the activity (made with it as their context), the topmost last. */
    public static List<Dialog> dialogs(Activity activity) {
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            // Unwraps wrappers until the activity or a context that wraps nothing.
            while (context != activity && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            // A dialog listed twice by the shadow is taken once.
            if (dialog.isShowing() && context == activity && !dialogs.contains(dialog)) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    /** The view of that id name in the topmost window that has one, or null. */
    public static View find(Activity activity, String idName) {
        // getIdentifier gives 0 for an unknown name; then the loop does not run and null comes
        // back.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        List<View> roots = windows(activity);
        // From the end of the list, topmost window first.
        for (int i = roots.size() - 1; i >= 0 && id != 0; i--) {
            View view = roots.get(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}

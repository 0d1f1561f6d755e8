package com.jalrano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.jalrano.activity.CustomActivity;
import com.jalrano.activity.LoginActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubserver.StubServer;
import unnamed.AppState;
import unnamed.MessageDialog;
import unnamed.OperatorItem2;
import unnamed.SessionManager2;
import unnamed.VolleySingleton;

/**
 * Base of the app's Robolectric tests: points the app at the stub back end (started once per
 * process, its state reset before each test) and offers the waits a test needs while Volley answers
 * on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.shared();
        System.setProperty("jalrano.baseUrl", server.baseUrl());
        server.store().reset();
        forgetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        // The user allows every permission the app asks for.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** Drops the requests still under way, so that no late answer reaches the next test's screens. */
    @After
    public void stopRequests() {
        RequestQueue queue = VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        queue.cancelAll(request -> true);
        queue.stop();
    }

    /**
     * Robolectric keeps static fields from test to test but gives each test a new application: the
     * app's request singletons (which keep the Context and session store of the test that made
     * them) are made again.
     */
    private static void forgetSingletons() throws Exception {
        File[] sources = new File("src/main/java/unnamed").listFiles();
        for (File source : sources == null ? new File[0] : sources) {
            Class<?> c = Class.forName("unnamed." + source.getName().replace(".java", ""));
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Signs in on the login screen (remembered), as the user does, and waits until the session holds it. */
    protected static SessionManager2 login(String user) throws Exception {
        nextStarted(tapLogin(user, "1234", true));
        SessionManager2 session = new SessionManager2(RuntimeEnvironment.getApplication());
        waitUntil("login", () -> "login".equals(session.getLoginState()) && user.equals(session.getUserId()));
        ShadowDialog.reset();
        return session;
    }

    /** Types the credentials into a fresh login screen, taps Login and returns that screen. */
    protected static LoginActivity tapLogin(String user, String password, boolean remember) throws Exception {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.input_username, user);
        type(login, R.id.input_password, password);
        if (remember) {
            login.findViewById(R.id.remember).performClick();
        }
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Steps of a test that may throw. */
    protected interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps while the stub answers the path with a server error (HTTP 500), then serves it again. */
    protected void whileFailing(String path, Steps steps) throws Exception {
        Field field = StubServer.class.getDeclaredField("routes");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        StubServer.Endpoint served = ((Map<String, StubServer.Endpoint>) field.get(server)).get(path);
        server.on(path, p -> {
            throw new IllegalStateException("down");
        });
        try {
            steps.run();
        } finally {
            server.on(path, served);
        }
    }

    /** Posts a form to the stub's mobile API directly, as another device would, and returns the reply. */
    protected String post(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/ws/mobile/v5/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits for the activity to start another one and returns its intent. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        final Intent[] next = new Intent[1];
        waitUntil("an activity to start", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Builds and shows the activity the intent names, as the system would. */
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        return controller.get();
    }

    /** Opens the dashboard on its menu tab, taps the row with the label and returns the dashboard. */
    public static CustomActivity tapMenu(String label) throws Exception {
        CustomActivity first = open(CustomActivity.class);
        // While the balance check is on, the dashboard fetches it and starts itself again.
        CustomActivity home = ((ViewPager) first.findViewById(R.id.viewpager)).getAdapter() != null
                ? first : launch(nextStarted(first));
        ViewPager pager = home.findViewById(R.id.viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        waitUntil("the menu", () -> pager.findViewById(R.id.more_list) != null);
        StickyListHeadersListView menu = pager.findViewById(R.id.more_list);
        for (int i = 0; i < AppState.menuItems.size(); i++) {
            if (label.equals(AppState.menuItems.get(i).getLabel())) {
                menu.getWrappedList().performItemClick(null, i, 0);
                return home;
            }
        }
        throw new AssertionError("no menu row " + label);
    }

    /** Opens the app's screen of the class. */
    public static <T extends Activity> T open(Class<T> cls) throws ClassNotFoundException {
        return launch(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public static void type(Activity a, int id, String text) {
        type(a.getWindow().getDecorView(), id, text);
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Waits for the spinner to offer the entry (its text, or an operator's name) and picks it. The
     * listener hears of it once, at the next layout, as on a device.
     */
    public static void pick(Spinner s, String entry) throws Exception {
        waitUntil("spinner entry " + entry, () -> index(s, entry) >= 0);
        s.setSelection(index(s, entry), false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int index(Spinner s, String entry) {
        for (int i = 0; s.getAdapter() != null && i < s.getAdapter().getCount(); i++) {
            Object item = s.getAdapter().getItem(i);
            if (entry.equals(item instanceof OperatorItem2 ? ((OperatorItem2) item).getName() : String.valueOf(item))) {
                return i;
            }
        }
        return -1;
    }

    /** Waits for a message dialog and returns the one shown last (a progress dialog may follow it); reading it forgets it. */
    public static MessageDialog nextDialog() throws Exception {
        waitUntil("a dialog", () -> lastMessageDialog() != null);
        MessageDialog d = lastMessageDialog();
        ShadowDialog.reset();
        return d;
    }

    private static MessageDialog lastMessageDialog() {
        MessageDialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            last = d instanceof MessageDialog && d.isShowing() ? (MessageDialog) d : last;
        }
        return last;
    }

    public static String dialogMessage() throws Exception {
        return ((TextView) nextDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits for the dialog shown last to show a message that contains the text, and returns it. */
    public static Dialog waitForDialog(String text) throws InterruptedException {
        waitUntil("a dialog with " + text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing()
                    && ((TextView) d.findViewById(android.R.id.message)).getText().toString().contains(text);
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a dialog with a confirm button and taps it; only dialogs shown after that count. */
    public static void confirm() throws Exception {
        waitUntil("a confirm dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(android.R.id.button1) != null
                    && d.findViewById(android.R.id.button1).isShown();
        });
        View button = ShadowDialog.getLatestDialog().findViewById(android.R.id.button1);
        ShadowDialog.reset();
        button.performClick();
    }

    /** The texts the screen shows. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}

package dac.corp.ecodreams;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import dac.corp.ecodreams.Requests.RetrofitClient;
import dac.corp.ecodreams.Utilities.Preferences;
import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the stand-in server the app is pointed at, waiting for replies, a session. */
public class Stand {

    private static StubServer server;

    /** A fresh stand-in server from the seed, with the app pointed at it. */
    public static StubServer server() {
        // The previous server is stopped so each test starts again from the seed, with the seeded
        // balances.
        if (server != null) server.stop();
        server = StubServer.start("stubs/seed.json");
        System.setProperty("ecodreams.server", server.url());
        return server;
    }

    /** Points the app at paths the stand-in doesn't serve: every reply is then an HTTP error, with no body. */
    public static void errorReplies() {
        System.setProperty("ecodreams.server", server.url() + "error/");
    }

    /** Waits until the app's client has no call under way, then runs the replies' callbacks. */
    public static void waitForReplies() {
        // The app's Retrofit client is expected to use OkHttp. Its dispatcher counts calls both
        // queued and running.
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) RetrofitClient.getClient().callFactory()).dispatcher();
        waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
    }

    /** Runs the main looper until the condition holds (the replies come on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 seconds. The condition is checked before each looper run, and the
        // looper runs once more after it holds, so queued callbacks are delivered.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Posts one request as the app does and returns the reply. */
    public static JSONObject post(String path, JSONObject data) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The body is a single form field, "data", holding the URL-encoded JSON.
            out.write(("data=" + URLEncoder.encode(data.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an HTTP error status, so a refused request fails the test here.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Logs in on the stand-in and stores the session as the app's login does. */
    public static void session(String email, String password) throws Exception {
        JSONObject reply = post("usuarios/java/login/", new JSONObject().put("usuario", email).put("password", password));
        Preferences.setEmailUser(email);
        Preferences.setToken(reply.getString("token"));
        // The "user" flag from the reply is stored as the user type, as the login does.
        Preferences.setTipoUser(reply.getBoolean("user"));
    }

    /** Starts the activity the given one asked for. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // This fails when nothing was started or a different activity was. The intent is consumed
        // either way.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the visible text views under a view. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A hidden view hides its whole subtree. Empty text views add nothing, and the output is
        // depth-first with one line per text.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}

package dac.corp.ecodreams;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the stand-in server, launches MainActivity under Robolectric (this machine has
 * no device), follows the screens it opens, then prints the texts of the screen it reaches and
 * writes a PNG of it. Not a test: it asserts nothing, and `mvn test` does not run it. Given
 * -Dstart.email and -Dstart.password, it logs in on the login form as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + Stand.server().url());
        String email = System.getProperty("start.email");
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Follows the screens for about 5 s (50 × 100 ms). The last activity reached is the one
        // reported.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            // Runs the main-thread work queued so far, such as network callbacks, which may start
            // the next screen.
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                // Builds the next activity from the same intent, so its extras reach it.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                if (activity instanceof LoginActivity && email != null) {
                    System.out.println("logging in as " + email);
                    // Tapped before the fields are filled, in the order a user would.
                    activity.findViewById(R.id.bt_go_login).performClick();
                    ((EditText) activity.findViewById(R.id.et_email)).setText(email);
                    ((EditText) activity.findViewById(R.id.et_password)).setText(System.getProperty("start.password", ""));
                    activity.findViewById(R.id.bt_login).performClick();
                    // Logs in only once, even if LoginActivity is reached again.
                    email = null;
                }
            }
        }
        View decor = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getSimpleName() + "\n" + Stand.texts(decor));
        // createBitmap throws on a zero width or height, so the decor must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start/" + activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}

package dac.corp.ecodreams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void withoutSessionOpensLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivity login = Stand.next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        assertTrue(login.findViewById(R.id.select_login_type).isShown());
    }
}

/*
 * Checks where MainActivity goes at launch: to LoginActivity when there is no session; to
 * navigation_new_ui with the start data loaded when there is one; and to the advantages tab when
 * the intent carries Tags.ADVANTAGES. setUp starts the StubServer before every test.
 */
package dac.corp.ecodreams;

import android.content.Intent;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dac.corp.ecodreams.Utilities.Tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        Stand.server();
    }

    @Test
    public void withoutSessionOpensLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivity login = Stand.next(main, LoginActivity.class);
        // MainActivity finishes itself, leaving the login screen with its sign-in chooser shown.
        assertTrue(main.isFinishing());
        assertTrue(login.findViewById(R.id.select_login_type).isShown());
    }

    @Test
    public void withSessionLoadsStartDataIntoHome() throws Exception {
        Stand.session("ana@ecodreams.test", "ana12345");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Stand.waitFor(() -> main.findViewById(R.id.nav_view) != null);
        NavController nav = Navigation.findNavController(main, R.id.nav_host_fragment);
        assertEquals(R.id.navigation_new_ui, nav.getCurrentDestination().getId());
        assertEquals(R.id.navigation_new_ui, ((BottomNavigationView) main.findViewById(R.id.nav_view)).getSelectedItemId());
        // 01:23:20 is 1 h, 23 min and 20 s, which is 5000 seconds in the format CoreRulesTest
        // checks.
        assertEquals("01:23:20", ((TextView) main.findViewById(R.id.tv_ecosegundos_big)).getText().toString());
    }

    @Test
    public void advantagesExtraOpensAdvantages() throws Exception {
        Stand.session("ana@ecodreams.test", "ana12345");
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra(Tags.ADVANTAGES, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        NavController nav = Navigation.findNavController(main, R.id.nav_host_fragment);
        // This is checked right after setup with no wait, so the extra decides the destination
        // while the activity is being set up.
        assertEquals(R.id.navigation_advantages, nav.getCurrentDestination().getId());
        assertEquals(R.id.navigation_advantages, ((BottomNavigationView) main.findViewById(R.id.nav_view)).getSelectedItemId());
    }
}

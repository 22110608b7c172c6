/*
 * Stops the StubServer after a session is set up and checks that both MainActivity and a login
 * attempt lead to NoConnectionActivity. It then restarts the server and checks that the refresh
 * control restarts MainActivity in a cleared task, which loads its start screen.
 */
package dac.corp.ecodreams;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoConnectionTest {

    @Test
    public void serverDownLeadsToNoConnectionAndRefreshRestarts() throws Exception {
        StubServer server = Stand.server();
        Stand.session("ana@ecodreams.test", "ana12345");
        // The server is stopped only after Stand.session, so the failure hits MainActivity's own
        // requests.
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Stand.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        NoConnectionActivity offline = Stand.next(main, NoConnectionActivity.class);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.bt_go_login).performClick();
        ((EditText) login.findViewById(R.id.et_password)).setText("ana12345");
        login.findViewById(R.id.bt_login).performClick();
        Stand.waitFor(login::isFinishing);
        Stand.next(login, NoConnectionActivity.class);

        // A new server and a new session are in place before the refresh.
        Stand.server();
        Stand.session("ana@ecodreams.test", "ana12345");
        offline.findViewById(R.id.cl_refresh).performClick();
        // peekNextStartedActivity leaves the intent queued, so Stand.next can still open it.
        Intent restart = shadowOf(offline).peekNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        MainActivity again = Stand.next(offline, MainActivity.class);
        Stand.waitFor(() -> again.findViewById(R.id.nav_view) != null);
        assertNotNull(again.findViewById(R.id.tv_ecosegundos_big));
    }
}

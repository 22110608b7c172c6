/*
 * Exercises push handling through PushDelivery against the stub server that Stand starts fresh
 * from the seed before each test, with the seeded customer already logged in. receive feeds an
 * incoming payload and open feeds a tapped notification with an optional action id. Each test then
 * checks which activity the app starts, what becomes of the stored token and how the account
 * balance moves on the server.
 */
package dac.corp.ecodreams;

import android.app.Application;
import android.content.Intent;

import com.onesignal.PushDelivery;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dac.corp.ecodreams.Utilities.Preferences;
import dac.corp.ecodreams.Utilities.Tags;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = Stand.server();
        Stand.session("ana@ecodreams.test", "ana12345");
    }

    /**
     * Polls through Stand.waitFor because the launch only happens after main-looper work. The
     * one-element array lets the lambda keep the intent it pulled, and the test fails after the
     * helper's ten-second limit if nothing starts.
     */
    private Intent started() {
        Intent[] intent = new Intent[1];
        Stand.waitFor(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        return intent[0];
    }

    /**
     * Posts the token the same way the app asks for the account's own offers, and takes the first
     * one. A seed with no own offers makes getJSONObject(0) throw.
     */
    private JSONObject ownOffer() throws Exception {
        JSONObject reply = Stand.post("ofertas_v2/obtener_ofertas_usuario/", new JSONObject().put(Tags.TOKEN, Preferences.getToken()));
        return reply.getJSONArray("misofertas").getJSONObject(0);
    }

    @Test
    public void duplicateSessionClearsTokenAndGoesToLogin() throws Exception {
        // A payload without the notification id must be ignored; had it started anything,
        // started() below would return that intent instead.
        PushDelivery.receive(new JSONObject().put("sin_id", true));
        PushDelivery.receive(new JSONObject().put(Tags.ID_NOTIF, "notificar_sesion_duplicada"));
        Intent main = started();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNull(Preferences.getToken());
        // Stand.next fails unless MainActivity, built from the received intent with no token
        // stored, goes on to start LoginActivity.
        Stand.next(Robolectric.buildActivity(MainActivity.class, main).setup().get(), LoginActivity.class);
    }

    @Test
    public void tappedNotificationsBringMainActivity() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Each id must bring up MainActivity. Passing the id as the assertion message names the
        // failing case.
        for (String id : new String[]{"ventaja_devuelta", "notificar_validacion", "notificar_regalo"}) {
            PushDelivery.open(new JSONObject().put(Tags.ID_NOTIF, id), null);
            assertEquals(id, MainActivity.class.getName(), started().getComponent().getClassName());
        }
    }

    @Test
    public void ownOfferOpensOfferScreenOrIsReturned() throws Exception {
        JSONObject offer = ownOffer();
        JSONObject data = new JSONObject().put(Tags.ID_NOTIF, "ventaja_desactivada").put(Tags.DATA, offer);
        PushDelivery.open(data, "ver_ventaja_desactivada");
        Intent intent = started();
        assertEquals(OfferActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ofertapropias", intent.getStringExtra(Tags.PK_OFERTA));
        assertEquals(offer.getString(Tags.PK_MIOFERTA), intent.getStringExtra(Tags.PK_MIOFERTA));

        // The balance is read before switching to error replies; since every reply is then an HTTP
        // error, the return must leave it unchanged once waitForReplies sees no call under way.
        int balance = server.balance("ana@ecodreams.test");
        Stand.errorReplies();
        PushDelivery.open(data, "devolver_ventaja");
        Stand.waitForReplies();
        assertEquals(balance, server.balance("ana@ecodreams.test"));
        // Restores the real path directly instead of calling Stand.server(), which would restart
        // the server from the seed and lose the state built so far.
        System.setProperty("ecodreams.server", server.url());
        // put changes data in place, so the same offer is now sent under the other id; with that
        // id the return goes through and the balance rises above the recorded value.
        PushDelivery.open(data.put(Tags.ID_NOTIF, "ventajas_devolucion_posible"), "devolver_ventaja");
        Stand.waitFor(() -> server.balance("ana@ecodreams.test") > balance);
    }

    @Test
    public void payloadWithoutDataOrWithUnknownIdChangesNothing() throws Exception {
        PushDelivery.open(new JSONObject().put(Tags.ID_NOTIF, "ventaja_desactivada"), "ver_ventaja_desactivada");
        PushDelivery.open(new JSONObject().put(Tags.ID_NOTIF, "ventaja_desactivada").put(Tags.DATA, ownOffer()), null);
        PushDelivery.open(new JSONObject().put(Tags.ID_NOTIF, "desconocida"), null);
        PushDelivery.receive(new JSONObject().put(Tags.ID_NOTIF, "desconocida"));
        // The sleep and the always-true wait, which idles the main looper once, give any stray
        // call time to land before checking that nothing started and that the seeded balance of
        // 5000 is untouched.
        Thread.sleep(200);
        Stand.waitFor(() -> true);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(5000, server.balance("ana@ecodreams.test"));
    }
}

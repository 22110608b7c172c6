/*
 * Checks the payload builders in ApiUtils and the formatting helpers in Functions, under
 * Robolectric because Preferences and Location are Android code.
 */
package dac.corp.ecodreams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dac.corp.ecodreams.Requests.ApiUtils;
import dac.corp.ecodreams.Utilities.Functions;
import dac.corp.ecodreams.Utilities.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void payloadCarriesSessionPairsAndLocation() throws Exception {
        // The token comes from Preferences and the other arguments are key/value pairs; no
        // location has been saved yet, so no lat appears.
        Preferences.setToken("t1");
        JSONObject data = ApiUtils.getAuthenticationWhith("pagina", 2, "oferta_flash", true);
        assertEquals("t1", data.getString("token"));
        assertEquals(2, data.getInt("pagina"));
        assertTrue(data.getBoolean("oferta_flash"));
        assertFalse(data.has("lat"));

        android.location.Location here = new android.location.Location("test");
        here.setLatitude(37.5);
        here.setLongitude(-3.25);
        Preferences.saveLocation(here);
        // After saveLocation, the location variant adds lat and lng from the saved Location
        // alongside the given pair.
        data = ApiUtils.getAuthenticationWhithLocation("categoria_pk", "7");
        assertEquals(37.5, data.getDouble("lat"), 0);
        assertEquals(-3.25, data.getDouble("lng"), 0);
        assertEquals("7", data.getString("categoria_pk"));
    }

    @Test
    public void loginPayloadHasPushIdsAndNoSession() throws Exception {
        // A token is stored, yet the login payload must not carry it.
        Preferences.setToken("t1");
        JSONObject data = ApiUtils.getOSAuthenticationWith("usuario", "a@b.es", "password", "x");
        assertEquals("a@b.es", data.getString("usuario"));
        assertTrue(data.has("os_user") && data.has("os_registration"));
        assertFalse(data.has("token"));
    }

    @Test
    public void ecosegundosShowAsHoursMinutesSeconds() {
        assertEquals("00:00:00", Functions.numberToEcosegundos(0));
        // 3725 s is 1 h (3600) plus 125 s, which is 2 min 5 s; 100000 s is 27 h (97200) plus 2800
        // s, which is 46 min 40 s, so the hours go past 24 without wrapping.
        assertEquals("01:02:05", Functions.numberToEcosegundos(3725));
        assertEquals("27:46:40", Functions.numberToEcosegundos(100000));
    }

    @Test
    public void datesConvertToServerAndDisplayForms() {
        assertEquals("1990-03-07", Functions.reFormatDate("07/03/1990"));
        // The end date drops its seconds and is rewritten day first.
        assertEquals("Hasta 31/12/2026 20:30", Functions.formatEndDate("2026-12-31 20:30:00"));
        // From 20 down to 15 is 5 off, and 5/20 = 25%, which is shown with a minus sign.
        assertEquals("-25%", Functions.getPercentajeDiscount(20, 15));
    }
}

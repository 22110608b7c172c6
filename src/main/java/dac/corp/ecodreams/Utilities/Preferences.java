/*
 * Wraps one private SharedPreferences file named "ecodreams" in static getters and setters for the
 * session token, the user's email, role, session type, eco-points, id and last saved location,
 * plus one call that wipes the file. Every method reopens the file through prefs(), so this class
 * holds no state of its own. Writes go through apply(), which updates the in-memory values at once
 * and saves to disk in the background, so a read right after a write already sees the new value.
 */
package dac.corp.ecodreams.Utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import dac.corp.ecodreams.Ecodreams;

/**
 * The user's stored session and data (SharedPreferences "ecodreams").
 */
public class Preferences {

    private static SharedPreferences prefs() {
        // Android caches SharedPreferences per name, so calling this on every access returns the
        // same instance rather than reloading the file.
        return Ecodreams.getContext().getSharedPreferences("ecodreams", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    public static void setString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** Null when no session is stored, or when it was cleared to an empty token. */
    public static String getToken() {
        String token = getString(Tags.TOKEN);
        return token == null || token.isEmpty() ? null : token;
    }

    public static void setToken(String token) {
        setString(Tags.TOKEN, token);
    }

    public static String getEmailUser() {
        return getString(Tags.EMAIL);
    }

    public static void setEmailUser(String email) {
        setString(Tags.EMAIL, email);
    }

    /** True for a user who manages companies and scans customers' codes. */
    public static boolean getTipoUser() {
        // Defaults to false, so a user whose role was never stored is treated as one without that
        // role.
        return prefs().getBoolean(Tags.TIPO_USUARIO, false);
    }

    public static void setTipoUser(boolean admin) {
        prefs().edit().putBoolean(Tags.TIPO_USUARIO, admin).apply();
    }

    public static void setTipoSesion(String tipo_sesion) {
        setString(Tags.TIPO_SESION, tipo_sesion);
    }

    public static int getEcopuntos() {
        return prefs().getInt(Tags.ECO_PUNTOS, 0);
    }

    public static void setEcopuntos(int ecopuntos) {
        prefs().edit().putInt(Tags.ECO_PUNTOS, ecopuntos).apply();
    }

    public static String getID() {
        return prefs().getString(Tags.USER_ID, "");
    }

    public static void saveLocation(Location location) {
        prefs().edit()
                .putString(Tags.LATITUD, String.valueOf(location.getLatitude()))
                .putString(Tags.LONGITUD, String.valueOf(location.getLongitude()))
                .apply();
    }

    public static double getLat() {
        // With nothing saved this parses the default "0" and returns 0.0; saveLocation stores each
        // coordinate as text through String.valueOf, which parses back to the same double.
        return Double.parseDouble(prefs().getString(Tags.LATITUD, "0"));
    }

    public static double getLng() {
        return Double.parseDouble(prefs().getString(Tags.LONGITUD, "0"));
    }

    /** Forgets the session and the user's data. */
    public static void clearUserPreferences() {
        // clear() removes every key in the file, including the saved location and eco-points, not
        // only the token.
        prefs().edit().clear().apply();
    }
}

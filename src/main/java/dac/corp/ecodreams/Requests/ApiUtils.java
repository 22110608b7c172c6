/*
 * Each public builder starts from a new JSONObject, seeds it with the session token and user id
 * read from Preferences, or with the push ids for the device variant, and hands it to the private
 * put along with the caller's pairs. put reads the varargs two at a time, using each even item as
 * the key and the item after it as the value. A JSONException is only printed, so callers always
 * get an object back, even if it is partly filled. ErrorResponse is the shared failure handler for
 * Retrofit callbacks.
 */
package dac.corp.ecodreams.Requests;

import android.util.Log;
import android.widget.Toast;

import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OneSignal;

import dac.corp.ecodreams.Ecodreams;
import dac.corp.ecodreams.R;
import dac.corp.ecodreams.Utilities.Preferences;
import dac.corp.ecodreams.Utilities.Tags;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the "data" object that every request sends: the stored session plus the call's own
 * key/value pairs.
 */
public class ApiUtils {

    /**
     * Reads the token and id again on every call and returns a new object, so callers can add to
     * it without affecting each other.
     */
    public static JSONObject getBasicAuthentication() {
        JSONObject data = new JSONObject();
        try {
            data.put(Tags.TOKEN, Preferences.getToken());
            data.put(Tags.USER_ID, Preferences.getID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /** The session plus each key followed by its value (a string, an int or a boolean). */
    public static JSONObject getAuthenticationWhith(Object... pairs) {
        // Example: getAuthenticationWhith(Tags.PK, "7") yields three entries: the token, the user
        // id and PK set to "7".
        return put(getBasicAuthentication(), pairs);
    }

    /** As getAuthenticationWhith, with the saved location. */
    public static JSONObject getAuthenticationWhithLocation(Object... pairs) {
        // The location pairs go in before the caller's pairs, and JSONObject.put replaces an
        // existing key, so a caller pair with the same key would win.
        return put(put(getBasicAuthentication(), Tags.LATITUD, Preferences.getLat(), Tags.LONGITUD, Preferences.getLng()), pairs);
    }

    /** No session: the pairs plus this device's push ids. */
    public static JSONObject getOSAuthenticationWith(Object... pairs) {
        // Both ids start as empty strings so that both keys are still sent when OneSignal has no
        // subscription state or ids yet.
        String os_user = "", os_registration = "";
        OSPermissionSubscriptionState state = OneSignal.getPermissionSubscriptionState();
        if (state != null && state.getSubscriptionStatus() != null) {
            if (state.getSubscriptionStatus().getUserId() != null) os_user = state.getSubscriptionStatus().getUserId();
            if (state.getSubscriptionStatus().getPushToken() != null) os_registration = state.getSubscriptionStatus().getPushToken();
        }
        return put(put(new JSONObject(), Tags.OSUSER, os_user, Tags.OSREGISTRATION, os_registration), pairs);
    }

    public static JSONObject getAuthenticationWithPK(String pk) {
        return getAuthenticationWhith(Tags.PK, pk);
    }

    public static JSONObject getAddress(String pk, String alias, String direccion, String telefono, String poblacion,
                                        String provincia, String cp, String pais, String comentario) {
        return getAuthenticationWhith(Tags.PK, pk, Tags.ALIAS, alias, Tags.ADDRESS, direccion, Tags.TLF_NUMBER, telefono,
                Tags.CITY, poblacion, Tags.PROVINCE, provincia, Tags.ZIP_CODE, cp, Tags.COUNTRY, pais, "comentario", comentario);
    }

    /**
     * Retrofit delivers onFailure on the main thread through RetrofitClient's executor, which the
     * Toast needs.
     */
    public static void ErrorResponse(Throwable t) {
        Log.e("ApiUtils", "request failed", t);
        Toast.makeText(Ecodreams.getContext(), R.string.an_error_has_ocurred, Toast.LENGTH_SHORT).show();
    }

    private static JSONObject put(JSONObject data, Object... pairs) {
        try {
            // i + 1 < length stops at the last whole pair: with three items, one pair is put and
            // the third item is dropped.
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                // Keys must be Strings or the cast throws. A repeated key keeps the later value.
                data.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}

/*
 * Runs the base scanner flow unchanged and keeps its showError for refused codes. It overrides
 * only the heading, the call and the success dialog.
 */
package dac.corp.ecodreams;

import dac.corp.ecodreams.Requests.ApiUtils;
import dac.corp.ecodreams.Requests.RetrofitClient;
import dac.corp.ecodreams.Requests.ScannerService;
import dac.corp.ecodreams.Utilities.Tags;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Admin previewer: reads the code of a customer's offer and shows the offer it belongs to, without
 * marking it used.
 */
public class ScannerOffertPrevisualizerActivitiy extends ScannerAdminActivity {

    @Override
    String titleText() {
        return "Escanea el código para ver su oferta";
    }

    @Override
    Call<String> request() {
        // Sends the code under the same Tags.CODE key as the base scanner, but to getOffert.
        return RetrofitClient.getClient().create(ScannerService.class).getOffert(ApiUtils.getAuthenticationWhith(Tags.CODE, value));
    }

    @Override
    void showReply(JSONObject json) throws JSONException {
        JSONObject offer = json.getJSONObject(Tags.OFERTA);
        // optBoolean returns false when "usado" is absent, so such a reply reads as unused. The
        // other fields use getString and throw when missing.
        dialogScanner(offer.getString(Tags.DESCRIPCION_CORTA), offer.getString(Tags.COMPANY)
                + "\nCliente: " + offer.getString(Tags.USER)
                + "\n" + (offer.optBoolean("usado") ? "Código ya utilizado" : "Código sin utilizar"));
    }
}

package dac.corp.ecodreams;

import android.content.Intent;

import dac.corp.ecodreams.Requests.ApiUtils;
import dac.corp.ecodreams.Requests.GameService;
import dac.corp.ecodreams.Requests.RetrofitClient;
import dac.corp.ecodreams.Utilities.Tags;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Game scanner: reads a product's barcode and asks the server whether it knows the product. A known
 * product is shown in a dialog; an unknown one opens RegisterContainerActivity with the code.
 */
public class ScanGameActivity extends ScannerAdminActivity {

    @Override
    String titleText() {
        return "Escanea el código de barras del envase";
    }

    @Override
    Call<String> request() {
        // The code the base class's detector read goes as Tags.BAR_CODE, alongside the session.
        return RetrofitClient.getClient().create(GameService.class).gamecheckQr(ApiUtils.getAuthenticationWhith(Tags.BAR_CODE, value));
    }

    @Override
    void showReply(JSONObject json) throws JSONException {
        // A reply without "producto" or its name throws. checkCode only prints that, so no dialog
        // shows.
        dialogScanner("Producto reconocido", json.getJSONObject("producto").getString(Tags.NAME));
    }

    /** A product the server does not know goes to registration. */
    @Override
    void showError(JSONObject json) {
        // Every reply whose result lacks Tags.OK lands here, whatever its message. Finishing means
        // back does not return to a scanner that has already sent its code.
        Intent intent = new Intent(this, RegisterContainerActivity.class);
        intent.putExtra("barcode", value);
        startActivity(intent);
        finish();
    }
}

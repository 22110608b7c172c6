/*
 * Declares the Retrofit form POST that uploads a flash offer, sent as a JSON "data" field,
 * returning the raw response text.
 */
package dac.corp.ecodreams.Requests;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FlashOffersService {

    @FormUrlEncoded
    @POST("ofertas_v2/oferta_flash_create/")
    Call<String> uploadFlashOffer(@Field("data") JSONObject data);
}

/*
 * Declares a Retrofit form POST that sends a JSON object as field "data" and returns the body as
 * text.
 */
package dac.corp.ecodreams.Requests;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface Companies {
    @FormUrlEncoded
    @POST("ofertas_v2/get_empresa/")
    Call<String> get_empresas(@Field("data") JSONObject data);
}

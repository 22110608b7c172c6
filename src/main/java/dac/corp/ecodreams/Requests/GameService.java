/*
 * Declares two Retrofit form POSTs for the game, one creating a product and one checking a product
 * code, each sending JSON as field "data".
 */
package dac.corp.ecodreams.Requests;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface GameService {

    @FormUrlEncoded
    @POST("juego/create_producto/")
    Call<String> gameCreateProduct(@Field("data") JSONObject data);

    @FormUrlEncoded
    @POST("juego/comprobar_codigo_producto/")
    Call<String> gamecheckQr(@Field("data") JSONObject data);
}

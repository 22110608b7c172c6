/*
 * Declares three form-encoded POST endpoints that reuse the paths of OffersService.checkQR,
 * getOferta and checkBarras. Each sends its JSONObject as the data field and returns the raw
 * response as a Call<String>.
 */
package dac.corp.ecodreams.Requests;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ScannerService {

    @POST("ofertas_v2/comprobar_qr/")
    @FormUrlEncoded
    Call<String> changeOfferkQr(@Field("data") JSONObject data);

    @POST("ofertas_v2/obtener_oferta/")
    @FormUrlEncoded
    Call<String> getOffert(@Field("data") JSONObject data);

    @POST("ofertas_v2/comprobar_barras/")
    @FormUrlEncoded
    Call<String> checkBarCode(@Field("data") JSONObject data);

}

/*
 * Declares the Retrofit endpoints under the usuarios/java/ path for account sign-in, profile
 * changes, point gifts, addresses and saved cards. Each method is a form-encoded POST that sends
 * its JSONObject argument as the single field data and returns an unexecuted Call<String>.
 * UserRequests builds this interface through retrofit.create and calls login, loginGoogle,
 * regeneratePassword, logout, cambiarEmail, changeName, cambiarPass and regalar. It parses each
 * body as JSON with a result key.
 */
package dac.corp.ecodreams.Requests;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UserService {

    /**
     * UserRequests.login sends the credentials here, and a successful reply must carry token, user
     * and tipo_sesion.
     */
    @POST("usuarios/java/login/")
    @FormUrlEncoded
    Call<String> login(@Field("data") JSONObject data);

    @POST("usuarios/java/registro/")
    @FormUrlEncoded
    Call<String> register(@Field("data") JSONObject data);

    /**
     * UserRequests.loginGoogle uses this path, not registrarGoogle below. The reply must include
     * message even on success.
     */
    @POST("usuarios/java/registro_login_google/")
    @FormUrlEncoded
    Call<String> loginGoogle(@Field("data") JSONObject data);

    @POST("usuarios/java/logout/")
    @FormUrlEncoded
    Call<String> logout(@Field("data") JSONObject data);

    @POST("usuarios/java/comprobar_token/")
    @FormUrlEncoded
    Call<String> checkToken(@Field("data") JSONObject data);

    @POST("usuarios/java/registrar_usuario_facebook_google/")
    @FormUrlEncoded
    Call<String> registrarGoogle(@Field("data") JSONObject data);

    /**
     * UserRequests sends this request as a plain JSONObject holding only email, without going
     * through an ApiUtils helper.
     */
    @POST("usuarios/java/regenerar_pass/")
    @FormUrlEncoded
    Call<String> regeneratePassword(@Field("data") JSONObject data);

    /**
     * The payload carries both the new address and the address stored in Preferences, under the
     * Tags.NUEVO and Tags.ANTIGUO keys.
     */
    @POST("usuarios/java/cambiar_email/")
    @FormUrlEncoded
    Call<String> cambiarEmail(@Field("data") JSONObject data);

    @POST("usuarios/java/cambiar_nombre/")
    @FormUrlEncoded
    Call<String> changeName(@Field("data") JSONObject data);

    @POST("usuarios/java/cambiar_pass/")
    @FormUrlEncoded
    Call<String> cambiarPass(@Field("data") JSONObject data);

    @POST("usuarios/java/cambiar_datos2/")
    @FormUrlEncoded
    Call<String> cambiarDatos2(@Field("data") JSONObject data);

    @POST("usuarios/java/cargar_usuario_new/")
    @FormUrlEncoded
    Call<String> loadUser(@Field("data") JSONObject data);

    @POST("usuarios/java/obtener_equipos/")
    @FormUrlEncoded
    Call<String> getEquipos(@Field("data") JSONObject data);

    /**
     * UserRequests.sendEcosegundos posts here with the eco_puntos amount and a Tags.USERNAME
     * value.
     */
    @POST("usuarios/java/regalar/")
    @FormUrlEncoded
    Call<String> regalar(@Field("data") JSONObject data);

    @POST("usuarios/java/peticion_equipo/")
    @FormUrlEncoded
    Call<String> peticionEquipo(@Field("data") JSONObject data);

    @POST("usuarios/java/set_foto_android/")
    @FormUrlEncoded
    Call<String> setPhoto(@Field("data") JSONObject data);

    @POST("usuarios/java/get_direcciones/")
    @FormUrlEncoded
    Call<String> getDirecciones(@Field("data") JSONObject data);

    @POST("usuarios/java/crear_direcciones/")
    @FormUrlEncoded
    Call<String> crearDirecciones(@Field("data") JSONObject data);

    @POST("usuarios/java/editar_direcciones/")
    @FormUrlEncoded
    Call<String> editarDirecciones(@Field("data") JSONObject data);

    @POST("usuarios/java/borrar_direcciones/")
    @FormUrlEncoded
    Call<String> borrarDirecciones(@Field("data") JSONObject data);

    @POST("usuarios/java/get_tarjetas/")
    @FormUrlEncoded
    Call<String> getTarjetas(@Field("data") JSONObject data);

    @POST("usuarios/java/guardar_tarjeta/")
    @FormUrlEncoded
    Call<String> guardarTarjeta(@Field("data") JSONObject data);

    @POST("usuarios/java/borrar_tarjeta/")
    @FormUrlEncoded
    Call<String> borrarTarjeta(@Field("data") JSONObject data);

}

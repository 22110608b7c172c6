/*
 * Declares the Retrofit endpoints under the ofertas_v2/ path, as a set of methods that only
 * describe requests. Retrofit generates the implementation at runtime when create() is called on a
 * Retrofit instance, as UserRequests does for UserService. Every method is a form-encoded POST
 * that places its whole JSONObject argument into one form field named data. Each returns an
 * unexecuted Call<String> that the caller must enqueue or execute, and the caller then parses the
 * body text itself. The paths have no leading slash, so Retrofit resolves them relative to the
 * base URL of the client that created the service.
 */
package dac.corp.ecodreams.Requests;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface OffersService {

    @POST("ofertas_v2/obtener_provincias/")
    @FormUrlEncoded
    Call<String> loadFiltroLocalidad(@Field("data") JSONObject data);

    @POST("ofertas_v2/set_favorito_categoria/")
    @FormUrlEncoded
    Call<String> setFavouriteCategory(@Field("data") JSONObject data);

    @POST("ofertas_v2/canjear_oferta_flash_puntos/")
    @FormUrlEncoded
    Call<String> canjearOfertaFlash(@Field("data") JSONObject data);

    @POST("ofertas_v2/obtener_evento_ganado/")
    @FormUrlEncoded
    Call<String> getEventoGanado(@Field("data") JSONObject data);

    @POST("ofertas_v2/get_empresa/")
    @FormUrlEncoded
    Call<String> getEmpresa(@Field("data") JSONObject data);

    @POST("ofertas_v2/obtener_ofertas_empresa/")
    @FormUrlEncoded
    Call<String> getOfertasEmpresa(@Field("data") JSONObject data);

    @POST("ofertas_v2/obtener_puntos_mapa/")
    @FormUrlEncoded
    Call<String> getPuntosMapa(@Field("data") JSONObject data);

    /**
     * searchHome, search and searchMapa post to three distinct paths. The payload each one needs
     * is decided by the server, not by anything shared in this interface.
     */
    @POST("ofertas_v2/buscar_inicio/")
    @FormUrlEncoded
    Call<String> searchHome(@Field("data") JSONObject data);

    @POST("ofertas_v2/busqueda/")
    @FormUrlEncoded
    Call<String> search(@Field("data") JSONObject data);

    @POST("ofertas_v2/buscar_mapa/")
    @FormUrlEncoded
    Call<String> searchMapa(@Field("data") JSONObject data);

    @POST("ofertas_v2/enviar_formulario/")
    @FormUrlEncoded
    Call<String> sendForm(@Field("data") JSONObject data);

    @POST("ofertas_v2/obtener_maquinas/")
    @FormUrlEncoded
    Call<String> getMaquinas(@Field("data") JSONObject data);

    @POST("ofertas_v2/ranking_evento/")
    @FormUrlEncoded
    Call<String> getRankingEvento(@Field("data") JSONObject data);

    @POST("ofertas_v2/obtener_zonas_2/")
    @FormUrlEncoded
    Call<String> getZonas2(@Field("data") JSONObject data);

    /**
     * getZonas1 and getZonas below declare the same path and the same single field, so they send
     * identical requests. Editing one path leaves the other pointing at the old endpoint.
     */
    @POST("ofertas_v2/obtener_zonas_1/")
    @FormUrlEncoded
    Call<String> getZonas1(@Field("data") JSONObject data);

    @POST("ofertas_v2/obtener_zonas_1/")
    @FormUrlEncoded
    Call<String> getZonas(@Field("data") JSONObject data);

    @POST("ofertas_v2/ranking_usuarios/")
    @FormUrlEncoded
    Call<String> getRankingUsuarios(@Field("data") JSONObject data);

    @POST("ofertas_v2/evento_ganado/")
    @FormUrlEncoded
    Call<String> eventoGanado(@Field("data") JSONObject data);

    @POST("ofertas_v2/obtener_mas_ofertas_categoria/")
    @FormUrlEncoded
    Call<String> getMoreOffersByCategory(@Field("data") JSONObject data);

    @POST("ofertas_v2/obtener_ofertas_usuario/")
    @FormUrlEncoded
    Call<String> getUserOffers(@Field("data") JSONObject data);

    @POST("ofertas_v2/canjear_oferta_puntos/")
    @FormUrlEncoded
    Call<String> canjearOferta(@Field("data") JSONObject data);

    @POST("ofertas_v2/obtener_detalle_oferta/")
    @FormUrlEncoded
    Call<String> getOfferDetail(@Field("data") JSONObject data);

    /**
     * ScannerService.getOffert declares this same path, so a change on the server side for it
     * affects both interfaces.
     */
    @POST("ofertas_v2/obtener_oferta/")
    @FormUrlEncoded
    Call<String> getOferta(@Field("data") JSONObject data);

    @POST("ofertas_v2/devolver_oferta/")
    @FormUrlEncoded
    Call<String> devolverOferta(@Field("data") JSONObject data);

    @POST("ofertas_v2/guardar_deseados/")
    @FormUrlEncoded
    Call<String> saveDeseados(@Field("data") JSONObject data);

    @POST("ofertas_v2/obtener_evento/")
    @FormUrlEncoded
    Call<String> getEvento(@Field("data") JSONObject data);

    @POST("ofertas_v2/visita/")
    @FormUrlEncoded
    Call<String> visita(@Field("data") JSONObject data);

    @POST("ofertas_v2/inicio/")
    @FormUrlEncoded
    Call<String> getInicio(@Field("data") JSONObject data);

    @POST("ofertas_v2/obtener_categorias/")
    @FormUrlEncoded
    Call<String> getCategorias(@Field("data") JSONObject data);

    @POST("ofertas_v2/obtener_contenedores/")
    @FormUrlEncoded
    Call<String> getRecyclingContainer(@Field("data") JSONObject data);

    @POST("ofertas_v2/obtener_codigo/")
    @FormUrlEncoded
    Call<String> getCodigo(@Field("data") JSONObject data);

    @POST("ofertas_v2/obtener_es/")
    @FormUrlEncoded
    Call<String> getES(@Field("data") JSONObject data);

    /**
     * ScannerService.changeOfferkQr posts to this same path with the same data field.
     */
    @POST("ofertas_v2/comprobar_qr/")
    @FormUrlEncoded
    Call<String> checkQR(@Field("data") JSONObject data);

    @POST("ofertas_v2/get_sugerencias/")
    @FormUrlEncoded
    Call<String> getSugerencias(@Field("data") JSONObject data);

    @POST("ofertas_v2/ofertas_generales_categoria/")
    @FormUrlEncoded
    Call<String> getOfertasGeneralesCategoria(@Field("data") JSONObject data);

    @POST("ofertas_v2/obtener_faqs/")
    @FormUrlEncoded
    Call<String> getFAQS(@Field("data") JSONObject data);

    @POST("ofertas_v2/obtener_empresas/")
    @FormUrlEncoded
    Call<String> getEmpresas(@Field("data") JSONObject data);

    @POST("ofertas_v2/obtener_todas_empresas/")
    @FormUrlEncoded
    Call<String> getAllEmpresas(@Field("data") JSONObject data);

    /**
     * ScannerService.checkBarCode posts to this same path, so both interfaces produce the same
     * request for the same JSONObject.
     */
    @POST("ofertas_v2/comprobar_barras/")
    @FormUrlEncoded
    Call<String> checkBarras(@Field("data") JSONObject data);

    /**
     * check_stripe and check_stripe_by_id are separate endpoints. Which fields of the JSONObject
     * each one reads is set by the server.
     */
    @POST("ofertas_v2/check_stripe/")
    @FormUrlEncoded
    Call<String> checkStripe(@Field("data") JSONObject data);

    @POST("ofertas_v2/check_stripe_by_id/")
    @FormUrlEncoded
    Call<String> checkStripeById(@Field("data") JSONObject data);



}

// Stand-in for the app's server (Tags.SERVIDOR), used by tests and the start command: the game's
// product lookup and registration of new products (juego/...).
package stubserver;

import static stubserver.Http.fail;
import static stubserver.Http.ok;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class GameEndpoints {

    /** result/message of comprobar_codigo_producto for an unknown product (open registration). */
    static final String UNKNOWN_PRODUCT = "Producto no registrado";

    private final State s;

    GameEndpoints(State s) {
        this.s = s;
    }

    void register(Map<String, Http.Route> routes) {
        routes.put("juego/comprobar_codigo_producto/", this::checkProduct);
        routes.put("juego/create_producto/", this::createProduct);
    }

    /** A known product under "producto" (and its keys at the top level); unknown: UNKNOWN_PRODUCT. */
    private JSONObject checkProduct(Http.Req r) throws JSONException {
        r.user();
        String code = r.str("bar_code", "codigo", "codigoqr");
        if (code.isEmpty()) throw fail("Falta el código del producto");
        JSONObject p = s.gameProducts.get(code);
        if (p == null) throw fail(Http.error(UNKNOWN_PRODUCT).put("bar_code", code));
        JSONObject reply = ok("").put("producto", State.copy(p));
        for (String k : new String[]{"bar_code", "nombre", "tipo", "volumen", "imagen"}) reply.put(k, p.optString(k, ""));
        return reply;
    }

    /** The fields RegisterContainerActivity sends: tipo, nombre, volumen, bar_code, imagen (Base64). */
    private JSONObject createProduct(Http.Req r) throws JSONException {
        State.User u = r.user();
        String code = r.str("bar_code");
        if (code.isEmpty()) throw fail("Falta el código de barras");
        if (s.gameProducts.containsKey(code)) throw fail("El producto ya está registrado");
        if (r.str("nombre").isEmpty()) throw fail("Falta el nombre del producto");
        if (r.str("tipo").isEmpty()) throw fail("Falta el tipo de plástico");
        double volume;
        try {
            volume = Double.parseDouble(r.str("volumen").replace(',', '.'));
        } catch (NumberFormatException e) {
            volume = -1;
        }
        if (!(volume > 0)) throw fail("El volumen no es válido");
        String image = "";
        if (!r.str("imagen").isEmpty()) {
            byte[] bytes = State.decodeImage(r.str("imagen"));
            if (bytes == null) throw fail("La imagen no es válida");
            image = "productos/" + code + ".jpg";
            s.uploads.put(image, bytes);
        }
        JSONObject p = new JSONObject().put("bar_code", code).put("nombre", r.str("nombre")).put("tipo", r.str("tipo"))
                .put("volumen", String.valueOf(volume)).put("imagen", image).put("registrado_por", u.username);
        s.gameProducts.put(code, p);
        return ok("Envase registrado correctamente").put("producto", p);
    }
}

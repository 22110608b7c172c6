// Stand-in for the app's server (Tags.SERVIDOR), used by tests and the start command: the home
// screen, categories, search, redeeming offers and the user's own offers (ofertas_v2/...).
package stubserver;

import static stubserver.Http.fail;
import static stubserver.Http.ok;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class OfferEndpoints {

    /** The text ShowQR in FlashOfferActivity matches to show its error label. */
    static final String NO_CODE = "no se ha podido generar el codigo";

    private final State s;

    OfferEndpoints(State s) {
        this.s = s;
    }

    void register(Map<String, Http.Route> routes) {
        routes.put("ofertas_v2/inicio/", this::inicio);
        routes.put("ofertas_v2/obtener_mas_ofertas_categoria/", this::moreOffers);
        routes.put("ofertas_v2/set_favorito_categoria/", this::favourite);
        routes.put("ofertas_v2/busqueda/", this::search);
        routes.put("ofertas_v2/buscar_inicio/", this::search);
        routes.put("ofertas_v2/canjear_oferta_puntos/", this::redeem);
        routes.put("ofertas_v2/canjear_oferta_flash_puntos/", this::redeemFlash);
        routes.put("ofertas_v2/obtener_detalle_oferta/", this::detail);
        routes.put("ofertas_v2/enviar_formulario/", this::sendForm);
        routes.put("ofertas_v2/obtener_codigo/", this::code);
        routes.put("ofertas_v2/obtener_ofertas_usuario/", this::userOffers);
        routes.put("ofertas_v2/obtener_oferta/", this::getOffer);
        routes.put("ofertas_v2/devolver_oferta/", this::giveBack);
    }

    private JSONArray offersJson(List<JSONObject> list) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject o : list) out.put(s.offerJson(o));
        return out;
    }

    /** The catalogue offer a call names, under pk_ofertas, oferta_pk or pk. */
    private JSONObject offer(Http.Req r, Map<Integer, JSONObject> from) throws JSONException {
        JSONObject o = from.get(r.integer("pk_ofertas", r.integer("oferta_pk", r.integer("pk", -1))));
        if (o == null) throw fail("La oferta no existe");
        return o;
    }

    /** What HomeViewModel, HomeFragment and MainActivity read. */
    private JSONObject inicio(Http.Req r) throws JSONException {
        State.User u = r.user();
        JSONArray flash = new JSONArray(), categories = new JSONArray(), featured = new JSONArray(), cpc = new JSONArray();
        for (JSONObject f : s.availableFlash()) flash.put(s.flashJson(f));
        for (JSONObject c : s.categories.values()) categories.put(s.categoryJson(c, u));
        for (JSONObject c : s.companies.values()) if (c.optBoolean("destacada")) featured.put(s.companyJson(c));
        for (JSONObject o : s.activeOffers()) if (o.optBoolean("destacada")) cpc.put(s.offerJson(o));
        return ok("").put("eco_puntos", u.ecoPuntos).put("ofertas_flash", flash).put("categorias", categories)
                .put("empresas_destacadas", featured).put("ofertas_cpc", cpc);
    }

    /** Pages of 10; past the last page the message CategoryActivity matches. */
    private JSONObject moreOffers(Http.Req r) throws JSONException {
        r.user();
        int page = Math.max(1, r.integer("pagina", 1));
        List<JSONObject> all = s.activeOffers();
        if (!r.str("categoria_pk").isEmpty()) {
            int pk = r.integer("categoria_pk", -1);
            if (!s.categories.containsKey(pk)) throw fail("La categoría no existe");
            all = s.categoryOffers(pk);
        }
        if (page > 1 && (page - 1) * State.PAGE >= all.size()) throw fail("No existen más paginas");
        return ok("").put("pagina", page).put("has_next", page * State.PAGE < all.size())
                .put("ofertas", offersJson(State.page(all, page)));
    }

    private JSONObject favourite(Http.Req r) throws JSONException {
        State.User u = r.user();
        int pk = r.integer("categoria_pk", -1);
        if (!s.categories.containsKey(pk)) throw fail("La categoría no existe");
        boolean favourite = !u.favourites.remove(pk);
        if (favourite) u.favourites.add(pk);
        return ok(favourite ? "Categoría añadida a favoritas" : "Categoría quitada de favoritas")
                .put("favorito", favourite).put("categoria_pk", pk);
    }

    /** Active offers whose name, description, company or category hold every word of the text. */
    private JSONObject search(Http.Req r) throws JSONException {
        r.user();
        String text = r.str("texto", "busqueda", "search", "text");
        String[] words = State.fold(text).split("\\s+");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject o : s.activeOffers()) {
            String hay = State.fold(o.getString("descripcion_corta") + " " + o.getString("descripcion_larga") + " "
                    + s.companies.get(o.getInt("empresa_pk")).getString("nombre") + " "
                    + s.categories.get(o.getInt("categoria_pk")).getString("categoria"));
            boolean all = true;
            for (String w : words) all &= hay.contains(w);
            if (all) hits.add(o);
        }
        int page = Math.max(1, r.integer("pagina", 1));
        return ok(hits.isEmpty() ? "No se han encontrado ofertas" : "").put("texto", text).put("pagina", page)
                .put("has_next", page * State.PAGE < hits.size()).put("ofertas", offersJson(State.page(hits, page)));
    }

    /** A failed redemption: result and code_ok both hold the reason. */
    private static Http.Fail redeemFail(String message) throws JSONException {
        JSONObject e = Http.error(message);
        return fail(e.put("code_ok", e.getString("result")));
    }

    private JSONObject redeem(Http.Req r) throws JSONException {
        State.User u = r.user();
        JSONObject o = s.offers.get(r.integer("pk_ofertas", r.integer("oferta_pk", -1)));
        if (o == null) throw redeemFail("La oferta no existe");
        String formKey = u.pk + ":" + o.getInt("pk");
        if (!o.optBoolean("activo")) throw redeemFail("La oferta ya no está disponible");
        if (o.optBoolean("mostrar_formulario") && !s.forms.containsKey(formKey)) {
            throw redeemFail("Debes enviar el formulario antes de canjear la oferta");
        }
        if (o.getInt("stock") <= 0) throw redeemFail("Oferta agotada");
        int cost = o.getInt("eco_puntos");
        if (u.ecoPuntos < cost) throw redeemFail("No tienes suficientes ecosegundos");
        u.ecoPuntos -= cost;
        o.put("stock", o.getInt("stock") - 1);
        JSONObject form = s.forms.remove(formKey);
        State.OwnOffer m = s.addOwnOffer(u, o, false, cost);
        m.form = form;
        return ok("Oferta canjeada correctamente").put("code_ok", "ok").put("mi_oferta", s.ownOfferJson(m))
                .put("eco_puntos", u.ecoPuntos);
    }

    private JSONObject redeemFlash(Http.Req r) throws JSONException {
        State.User u = r.user();
        JSONObject f = s.flashOffers.get(r.integer("pk_ofertas", r.integer("oferta_pk", -1)));
        if (f == null) throw redeemFail("La oferta flash no existe");
        if (!f.optBoolean("activo")) throw redeemFail("La oferta flash ya no está disponible");
        if (f.getInt("stock_disponible") <= 0) throw redeemFail("Oferta flash agotada");
        int cost = f.getInt("eco_puntos_necesarios");
        if (u.ecoPuntos < cost) throw redeemFail("No tienes suficientes ecosegundos");
        u.ecoPuntos -= cost;
        f.put("stock_disponible", f.getInt("stock_disponible") - 1);
        State.OwnOffer m = s.addOwnOffer(u, f, true, cost);
        return ok("Oferta flash canjeada correctamente").put("code_ok", "ok").put("mi_oferta", s.ownOfferJson(m))
                .put("eco_puntos", u.ecoPuntos);
    }

    /** Counts a visit and lists up to 5 other active offers of the same category. */
    private JSONObject detail(Http.Req r) throws JSONException {
        r.user();
        JSONObject o = offer(r, s.offers);
        o.put("click", o.getInt("click") + 1);
        List<JSONObject> related = new ArrayList<>();
        for (JSONObject other : s.categoryOffers(o.getInt("categoria_pk"))) {
            if (other != o && related.size() < 5) related.add(other);
        }
        return ok("").put("oferta", s.offerJson(o)).put("ofertas_relacionadas", offersJson(related));
    }

    /** Stores the answered form fields (every key but the session and offer keys) for the next redemption. */
    private JSONObject sendForm(Http.Req r) throws JSONException {
        State.User u = r.user();
        JSONObject o = offer(r, s.offers);
        JSONObject fields = new JSONObject();
        Iterator<String> keys = r.data.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            if (!k.matches("token|usuario_id|lat|lng|os_user|os_registration|pk_ofertas|oferta_pk|pk")
                    && !r.data.optString(k).trim().isEmpty()) {
                fields.put(k, r.data.get(k));
            }
        }
        if (fields.length() == 0) throw fail("El formulario está vacío");
        s.forms.put(u.pk + ":" + o.getInt("pk"), fields);
        return ok("Formulario enviado correctamente");
    }

    /** The code of one of the user's own offers, named by its pk_mioferta under pk_ofertas. */
    private JSONObject code(Http.Req r) throws JSONException {
        State.User u = r.user();
        State.OwnOffer m = s.ownOffers.get(r.integer("pk_ofertas", r.integer("pk_mioferta", r.integer("pk", -1))));
        boolean wrongKind = m != null && r.data.has("oferta_flash") && r.data.optBoolean("oferta_flash") != m.flash;
        if (m == null || m.user != u || m.returned || wrongKind) return ok(NO_CODE).put("micodigo", NO_CODE);
        return ok("").put("micodigo", m.code).put("usado", m.used);
    }

    /** The user's redeemed offers (not returned), newest first, in pages of 10 per list. */
    private JSONObject userOffers(Http.Req r) throws JSONException {
        State.User u = r.user();
        List<State.OwnOffer> normal = new ArrayList<>(), flash = new ArrayList<>();
        for (State.OwnOffer m : s.ownOffers.values()) {
            if (m.user == u && !m.returned) (m.flash ? flash : normal).add(0, m);
        }
        int page = Math.max(1, r.integer("pagina", 1)), pageFlash = Math.max(1, r.integer("pagina_flash", 1));
        JSONArray a = new JSONArray(), b = new JSONArray();
        for (State.OwnOffer m : State.page(normal, page)) a.put(s.ownOfferJson(m));
        for (State.OwnOffer m : State.page(flash, pageFlash)) b.put(s.ownOfferJson(m));
        return ok("").put("misofertas", a).put("misofertasflash", b)
                .put("has_next", page * State.PAGE < normal.size()).put("has_next_flash", pageFlash * State.PAGE < flash.size())
                .put("pagina", page).put("pagina_flash", pageFlash);
    }

    /**
     * An own offer by its code (codigo/codigoqr; its owner or an admin of its company) or by
     * pk_mioferta (its owner), else a catalogue offer by pk (oferta_flash true: a flash offer).
     */
    private JSONObject getOffer(Http.Req r) throws JSONException {
        State.User u = r.user();
        String code = r.str("codigo", "codigoqr");
        State.OwnOffer m = null;
        if (!code.isEmpty()) {
            m = s.ownOfferByCode(code);
            if (m == null) throw fail("Código no válido");
            if (m.user != u && !s.manages(u, s.companies.get(m.offer.getInt("empresa_pk")))) {
                throw fail("No tienes permiso para ver esta oferta");
            }
        } else if (!r.str("pk_mioferta").isEmpty()) {
            m = s.ownOffers.get(r.integer("pk_mioferta", -1));
            if (m == null || m.user != u) throw fail("La oferta no existe");
        }
        if (m != null) return ok("").put("oferta", s.ownOfferJson(m)).put("mi_oferta", true).put("oferta_flash", m.flash);
        boolean flash = r.data.optBoolean("oferta_flash", false);
        JSONObject o = offer(r, flash ? s.flashOffers : s.offers);
        return ok("").put("oferta", flash ? s.flashJson(o) : s.offerJson(o)).put("mi_oferta", false).put("oferta_flash", flash);
    }

    /** Gives the points back (and the unit to the stock) for an own offer that allows it. */
    private JSONObject giveBack(Http.Req r) throws JSONException {
        State.User u = r.user();
        State.OwnOffer m = s.ownOffers.get(r.integer("pk", r.integer("pk_mioferta", -1)));
        if (m == null || m.user != u) throw fail("La oferta no existe");
        if (m.returned) throw fail("Esta oferta ya fue devuelta");
        if (m.used) throw fail("No se puede devolver una oferta ya utilizada");
        if (!State.returnable(m)) throw fail("Esta oferta no admite devolución");
        m.returned = true;
        u.ecoPuntos += m.points;
        m.offer.put("stock", m.offer.getInt("stock") + 1);
        return ok("Oferta devuelta: se te han reintegrado " + m.points + " ecosegundos").put("eco_puntos", u.ecoPuntos);
    }
}

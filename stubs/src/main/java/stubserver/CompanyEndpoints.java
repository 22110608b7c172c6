// Stand-in for the app's server (Tags.SERVIDOR), used by tests and the start command: companies,
// the recycling containers of the map, and flash offers created by company admins.
package stubserver;

import static stubserver.Http.fail;
import static stubserver.Http.ok;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CompanyEndpoints {

    private final State s;

    CompanyEndpoints(State s) {
        this.s = s;
    }

    void register(Map<String, Http.Route> routes) {
        routes.put("ofertas_v2/get_empresa/", this::company);
        routes.put("ofertas_v2/obtener_empresas/", this::myCompanies);
        routes.put("ofertas_v2/obtener_contenedores/", this::containers);
        routes.put("ofertas_v2/oferta_flash_create/", this::createFlash);
    }

    /** No session needed: CompanyActivity and AddFlashOfferActivity send only empresa_pk. */
    private JSONObject company(Http.Req r) throws JSONException {
        JSONObject c = s.companies.get(r.integer("empresa_pk", -1));
        if (c == null) throw fail("La empresa no existe");
        return ok("").put("empresa", s.companyJson(c));
    }

    private JSONObject myCompanies(Http.Req r) throws JSONException {
        State.User u = r.user();
        JSONArray list = new JSONArray();
        for (JSONObject c : s.companies.values()) if (s.manages(u, c)) list.put(s.companyJson(c));
        return ok("").put("empresas", list);
    }

    /** Containers nearest first from the sent lat/lng; those without coordinates last. */
    private JSONObject containers(Http.Req r) throws JSONException {
        r.user();
        double lat = r.data.optDouble("lat", Double.NaN), lng = r.data.optDouble("lng", Double.NaN);
        List<JSONObject> sorted = new ArrayList<>(s.containers);
        if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
            sorted.sort(Comparator.comparingDouble(c -> c.has("lat") && c.has("lng")
                    ? km(lat, lng, c.optDouble("lat"), c.optDouble("lng")) : Double.MAX_VALUE));
        }
        JSONArray list = new JSONArray();
        for (JSONObject c : sorted) {
            JSONObject j = State.copy(c);
            JSONArray offers = new JSONArray(), pks = c.optJSONArray("ofertas");
            for (int i = 0; pks != null && i < pks.length(); i++) {
                JSONObject o = s.offers.get(pks.getInt(i));
                if (o != null && o.optBoolean("activo")) offers.put(s.offerJson(o));
            }
            list.put(j.put("ofertas", offers));
        }
        return ok("").put("contenedores_ofertas", list);
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The fields AddFlashOfferActivity/PreviewActivity send; the new offer shows in inicio. */
    private JSONObject createFlash(Http.Req r) throws JSONException {
        State.User u = r.user();
        if (!u.admin) throw fail("No tienes permiso para crear ofertas flash");
        JSONObject c = s.companies.get(r.integer("empresa_pk", -1));
        if (c == null) throw fail("La empresa no existe");
        if (!s.manages(u, c)) throw fail("No gestionas la empresa " + c.getString("nombre"));
        String name = r.str("descripcion_corta");
        if (name.isEmpty()) throw fail("Falta el nombre del producto");
        int points = r.integer("eco_puntos_necesarios", 0);
        if (points <= 0) throw fail("Indica los ecosegundos necesarios");
        int units = r.integer("stock_disponible", 0);
        if (units <= 0) throw fail("Indica las unidades disponibles");
        double price = number(r.str("PVP"), "El precio no es válido");
        double offerPrice = r.str("PVP_descuento").isEmpty() ? price : number(r.str("PVP_descuento"), "El precio de oferta no es válido");
        if (offerPrice > price) throw fail("El precio de oferta no puede ser mayor que el precio");
        int pk = s.nextFlashPk++;
        String photo = "";
        if (!r.str("foto").isEmpty()) {
            byte[] image = State.decodeImage(r.str("foto"));
            if (image == null) throw fail("La foto no es válida");
            photo = "ofertas_flash/flash_" + pk + ".jpg";
            s.uploads.put(photo, image);
        }
        String end = r.str("fecha_fin").isEmpty()
                ? LocalDateTime.now().plusDays(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                : r.str("fecha_fin");
        JSONObject f = new JSONObject().put("pk", pk).put("empresa_pk", c.getInt("pk")).put("descripcion_corta", name)
                .put("descripcion_larga", r.str("descripcion_larga")).put("eco_puntos_necesarios", points)
                .put("PVP", String.format(Locale.ROOT, "%.2f", price))
                .put("PVP_descuento", String.format(Locale.ROOT, "%.2f", offerPrice))
                .put("stock_disponible", units).put("fecha_inicio", State.now()).put("fecha_fin", end).put("foto", photo);
        s.defaultsFlash(f);
        s.flashOffers.put(pk, f);
        return ok("Oferta flash creada correctamente").put("oferta_flash", s.flashJson(f));
    }

    private static double number(String text, String error) throws JSONException {
        try {
            double v = Double.parseDouble(text.replace(',', '.'));
            if (v < 0 || Double.isNaN(v) || Double.isInfinite(v)) throw fail(error);
            return v;
        } catch (NumberFormatException e) {
            throw fail(error);
        }
    }
}

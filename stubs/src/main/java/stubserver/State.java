// Stand-in for the app's server (Tags.SERVIDOR), used by tests and the start command: the
// in-memory state, loaded from seed.json, and the JSON shapes the app's models read from it.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class State {

    static final int PAGE = 10;

    static final class User {
        int pk, ecoPuntos, puntuacion, nextAddressPk = 1;
        String email, password, username, nombre, apellidos, telefono, foto, fechaNacimiento, equipo, tipo;
        String osUser = "", osRegistration = "";
        boolean sexo, admin;
        final Set<Integer> favourites = new LinkedHashSet<>();
        final Set<String> usedCodes = new HashSet<>();
        final List<JSONObject> addresses = new ArrayList<>();
    }

    /** An offer a user has redeemed: its code, and whether it was used (validated) or returned. */
    static final class OwnOffer {
        int pk, points;
        User user;
        boolean flash, used, returned;
        JSONObject offer, form;                                     // form: the fields sent before redeeming
        String code, date;
    }

    final Map<String, User> users = new LinkedHashMap<>();          // by lower-case email
    final Map<String, User> sessions = new HashMap<>();             // token -> user
    final Map<Integer, JSONObject> categories = new LinkedHashMap<>();
    final Map<Integer, JSONObject> offers = new LinkedHashMap<>();
    final Map<Integer, JSONObject> flashOffers = new LinkedHashMap<>();
    final Map<Integer, JSONObject> companies = new LinkedHashMap<>();
    final List<JSONObject> containers = new ArrayList<>();
    final List<JSONObject> faqs = new ArrayList<>();
    final Map<String, JSONObject> machineCodes = new LinkedHashMap<>();
    final Map<String, JSONObject> productCodes = new LinkedHashMap<>();
    final Map<String, JSONObject> gameProducts = new LinkedHashMap<>(); // by bar_code
    final Map<Integer, OwnOffer> ownOffers = new LinkedHashMap<>();
    final Map<String, JSONObject> forms = new HashMap<>();          // "userPk:offerPk" -> fields sent
    final Map<String, byte[]> uploads = new HashMap<>();            // media path -> uploaded image
    int nextUserPk = 1, nextFlashPk = 1, nextOwnPk = 1;
    private final SecureRandom random = new SecureRandom();

    State(String seedPath) throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Path.of(seedPath)), StandardCharsets.UTF_8));
        for (JSONObject j : list(seed, "usuarios")) {
            User u = new User();
            u.pk = j.getInt("pk");
            u.email = j.getString("email").toLowerCase(Locale.ROOT);
            u.password = j.optString("password", "");
            u.username = j.optString("username", u.email.split("@")[0]);
            u.nombre = j.optString("nombre", "");
            u.apellidos = j.optString("apellidos", "");
            u.telefono = j.optString("telefono", "");
            u.foto = j.optString("foto", "");
            u.sexo = j.optBoolean("sexo", true);
            u.fechaNacimiento = j.optString("fecha_nacimiento", "");
            u.equipo = j.optString("equipo", "");
            u.tipo = j.optString("tipo", "particular");
            u.admin = j.optBoolean("user", false);
            u.ecoPuntos = j.optInt("eco_puntos", 0);
            u.puntuacion = j.optInt("puntuacion", 0);
            JSONArray favs = j.optJSONArray("categorias_favoritas");
            for (int i = 0; favs != null && i < favs.length(); i++) u.favourites.add(favs.getInt(i));
            for (JSONObject a : list(j, "direcciones")) addAddress(u, a);
            users.put(u.email, u);
            nextUserPk = Math.max(nextUserPk, u.pk + 1);
        }
        for (JSONObject c : list(seed, "categorias")) categories.put(c.getInt("pk"), c);
        for (JSONObject c : list(seed, "empresas")) {
            defaults(c, "matriz", 0, "direccion", "", "CIF", "", "telefono", "", "categoria", "", "foto", "",
                    "logo_flash", "", "web", "", "instagram", "", "facebook", "", "twitter", "",
                    "destacada", false, "admins", new JSONArray());
            companies.put(c.getInt("pk"), c);
        }
        for (JSONObject o : list(seed, "ofertas")) {
            defaults(o, "activo", true, "stock", 0, "click", 0, "foto", "", "descripcion_larga", "", "url_canjeo", "",
                    "PVP", "0.00", "PVP_descuento", "0.00", "pagada", false, "fecha_inicio", "2024-01-01 00:00:00",
                    "fecha_fin", "2099-12-31 23:59:59", "mostrar_PVP", true, "comprar_directamente", false,
                    "comprar_ahora", false, "hasta_fin_de_existencias", true, "devolucion_posible", false,
                    "video", "", "online", false, "icon", "", "mostrar_formulario", false, "formulario", "",
                    "destacada", false);
            offers.put(o.getInt("pk"), o);
        }
        for (JSONObject f : list(seed, "ofertas_flash")) {
            defaultsFlash(f);
            flashOffers.put(f.getInt("pk"), f);
            nextFlashPk = Math.max(nextFlashPk, f.getInt("pk") + 1);
        }
        for (JSONObject m : list(seed, "mis_ofertas")) {
            OwnOffer own = new OwnOffer();
            own.pk = m.getInt("pk");
            own.user = users.get(m.getString("usuario").toLowerCase(Locale.ROOT));
            own.flash = m.optBoolean("flash", false);
            own.offer = (own.flash ? flashOffers : offers).get(m.getInt("oferta_pk"));
            own.points = own.offer.getInt(own.flash ? "eco_puntos_necesarios" : "eco_puntos");
            own.code = m.getString("codigo");
            own.date = m.optString("fecha", now());
            own.used = m.optBoolean("usado", false);
            ownOffers.put(own.pk, own);
            nextOwnPk = Math.max(nextOwnPk, own.pk + 1);
        }
        containers.addAll(list(seed, "contenedores"));
        faqs.addAll(list(seed, "faqs"));
        for (JSONObject c : list(seed, "codigos_maquina")) machineCodes.put(c.getString("codigo"), c);
        for (JSONObject c : list(seed, "codigos_producto")) productCodes.put(c.getString("codigo"), c);
        for (JSONObject p : list(seed, "productos_juego")) gameProducts.put(p.getString("bar_code"), p);
    }

    // ---------------------------------------------------------------- users and sessions

    User findUser(String email) {
        return users.get(email.trim().toLowerCase(Locale.ROOT));
    }

    User findByUsername(String username) {
        for (User u : users.values()) if (u.username.equalsIgnoreCase(username.trim())) return u;
        return null;
    }

    User addUser(String email, String password, String nombre) {
        User u = new User();
        u.pk = nextUserPk++;
        u.email = email.trim().toLowerCase(Locale.ROOT);
        u.password = password;
        u.nombre = nombre;
        u.apellidos = u.telefono = u.foto = u.fechaNacimiento = u.equipo = "";
        u.tipo = "particular";
        String base = u.email.split("@")[0].replaceAll("[^a-zA-Z0-9_.]", "");
        u.username = base;
        for (int n = 2; findByUsername(u.username) != null; n++) u.username = base + n;
        users.put(u.email, u);
        return u;
    }

    String openSession(User u) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        sessions.put(token.toString(), u);
        return token.toString();
    }

    /** 1 for the user with the highest puntuacion. */
    int ranking(User u) {
        int rank = 1;
        for (User other : users.values()) if (other.puntuacion > u.puntuacion) rank++;
        return rank;
    }

    JSONObject userJson(User u) throws JSONException {
        return new JSONObject().put("pk", u.pk).put("username", u.username).put("nombre", u.nombre)
                .put("apellidos", u.apellidos).put("email", u.email).put("telefono", u.telefono).put("foto", u.foto)
                .put("puntuacion", u.puntuacion).put("ranking", String.valueOf(ranking(u))).put("saldo", u.ecoPuntos)
                .put("eco_puntos", u.ecoPuntos).put("equipo", u.equipo).put("tipo", u.tipo).put("user", u.admin)
                .put("sexo", u.sexo).put("fecha_nacimiento", u.fechaNacimiento);
    }

    /** Stores an address for the user with the next pk; fields as Models.Address reads them. */
    JSONObject addAddress(User u, JSONObject fields) throws JSONException {
        JSONObject a = new JSONObject().put("pk", String.valueOf(u.nextAddressPk++));
        setAddressFields(a, fields);
        u.addresses.add(a);
        return a;
    }

    static void setAddressFields(JSONObject a, JSONObject f) throws JSONException {
        for (String k : new String[]{"alias", "direccion", "telefono", "poblacion", "provincia", "pais", "comentario"}) {
            a.put(k, f.optString(k, "").trim());
        }
        String cp = f.optString("codigo_postal", "").trim();
        if (cp.isEmpty()) cp = f.optString("cp", "").trim();
        a.put("codigo_postal", cp).put("cp", cp).put("email", a.getString("comentario"));
    }

    // ---------------------------------------------------------------- offers

    List<JSONObject> activeOffers() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : offers.values()) if (o.optBoolean("activo")) out.add(o);
        return out;
    }

    List<JSONObject> categoryOffers(int categoryPk) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : activeOffers()) if (o.optInt("categoria_pk") == categoryPk) out.add(o);
        return out;
    }

    /** Flash offers still on sale (active, with stock left). */
    List<JSONObject> availableFlash() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : flashOffers.values()) {
            if (f.optBoolean("activo") && f.optInt("stock_disponible") > 0) out.add(f);
        }
        return out;
    }

    JSONObject offerJson(JSONObject o) throws JSONException {
        JSONObject j = copy(o);
        JSONObject c = companies.get(o.getInt("empresa_pk"));
        j.put("empresa", c.getString("nombre")).put("telefono", c.getString("telefono"))
                .put("empresa_foto", c.getString("foto")).put("facebook", c.getString("facebook"))
                .put("twitter", c.getString("twitter")).put("instagram", c.getString("instagram"))
                .put("categoria", categories.get(o.getInt("categoria_pk")).getString("categoria"));
        return j;
    }

    JSONObject flashJson(JSONObject f) throws JSONException {
        JSONObject j = copy(f);
        JSONObject c = companies.get(f.getInt("empresa_pk"));
        String logo = c.getString("logo_flash").isEmpty() ? c.getString("foto") : c.getString("logo_flash");
        return j.put("empresa", c.getString("nombre")).put("empresa_foto", logo)
                .put("stock", f.getInt("stock_disponible"));
    }

    void defaultsFlash(JSONObject f) throws JSONException {
        defaults(f, "activo", true, "descripcion_larga", "", "foto", "", "fecha_inicio", now(),
                "fecha_fin", "2099-12-31 23:59:59", "stock_disponible", 0);
    }

    JSONObject companyJson(JSONObject c) throws JSONException {
        JSONObject j = copy(c);
        j.remove("admins");
        int pk = c.getInt("pk");
        JSONArray own = new JSONArray(), flash = new JSONArray(), subsidiaries = new JSONArray();
        for (JSONObject o : activeOffers()) if (o.getInt("empresa_pk") == pk) own.put(offerJson(o));
        for (JSONObject f : availableFlash()) if (f.getInt("empresa_pk") == pk) flash.put(flashJson(f));
        for (JSONObject s : companies.values()) if (s.optInt("matriz") == pk) subsidiaries.put(companyJson(s));
        return j.put("ofertas", own).put("ofertas_flash", flash).put("filiales", subsidiaries);
    }

    boolean manages(User u, JSONObject company) {
        JSONArray admins = company.optJSONArray("admins");
        for (int i = 0; u.admin && admins != null && i < admins.length(); i++) {
            if (admins.optString(i).equalsIgnoreCase(u.email)) return true;
        }
        return false;
    }

    JSONObject categoryJson(JSONObject cat, User u) throws JSONException {
        int pk = cat.getInt("pk");
        List<JSONObject> all = categoryOffers(pk);
        JSONArray first = new JSONArray();
        for (JSONObject o : page(all, 1)) first.put(offerJson(o));
        return new JSONObject().put("pk", pk).put("categoria", cat.getString("categoria"))
                .put("imagen", cat.optString("imagen", "")).put("favorito", u.favourites.contains(pk))
                .put("has_next", all.size() > PAGE).put("ofertas", first);
    }

    // ---------------------------------------------------------------- the users' own offers

    OwnOffer addOwnOffer(User u, JSONObject offer, boolean flash, int points) {
        OwnOffer m = new OwnOffer();
        m.pk = nextOwnPk++;
        m.user = u;
        m.offer = offer;
        m.flash = flash;
        m.points = points;
        m.date = now();
        m.code = newCode();
        ownOffers.put(m.pk, m);
        return m;
    }

    OwnOffer ownOfferByCode(String code) {
        for (OwnOffer m : ownOffers.values()) if (m.code.equalsIgnoreCase(code.trim())) return m;
        return null;
    }

    /** Returnable when the offer allows it and the own offer was neither used nor returned. */
    static boolean returnable(OwnOffer m) {
        return !m.flash && m.offer.optBoolean("devolucion_posible") && !m.used && !m.returned;
    }

    JSONObject ownOfferJson(OwnOffer m) throws JSONException {
        JSONObject j = m.flash ? flashJson(m.offer) : offerJson(m.offer);
        return j.put("pk_mioferta", String.valueOf(m.pk)).put("codigo", m.code).put("usado", m.used)
                .put("devuelta", m.returned).put("fecha_canje", m.date).put("devolucion_posible", returnable(m))
                .put("oferta_flash", m.flash).put("usuario", m.user.username);
    }

    /** "ECO-" and 8 letters/digits, unique among own offers. */
    private String newCode() {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder code = new StringBuilder("ECO-");
            for (int i = 0; i < 8; i++) code.append(alphabet.charAt(random.nextInt(alphabet.length())));
            if (ownOfferByCode(code.toString()) == null) return code.toString();
        }
    }

    // ---------------------------------------------------------------- small helpers

    /** Page n (from 1) of PAGE items. */
    static <T> List<T> page(List<T> all, int n) {
        int from = Math.max(0, (n - 1) * PAGE);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** Lower case without accents, for searching. */
    static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /** Base64 image text (as Functions.getStringImage sends it) decoded, or null if it is not. */
    static byte[] decodeImage(String base64) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(base64.replaceFirst("^data:[^,]*,", ""));
            return bytes.length > 0 ? bytes : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    private static void defaults(JSONObject o, Object... keyValues) throws JSONException {
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (!o.has((String) keyValues[i])) o.put((String) keyValues[i], keyValues[i + 1]);
        }
    }

    private static List<JSONObject> list(JSONObject parent, String key) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = parent.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }
}

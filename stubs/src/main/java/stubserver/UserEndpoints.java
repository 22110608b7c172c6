// Stand-in for the app's server (Tags.SERVIDOR), used by tests and the start command: accounts,
// sessions, the profile and its addresses (usuarios/java/...), and the FAQ.
package stubserver;

import static stubserver.Http.fail;
import static stubserver.Http.ok;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class UserEndpoints {

    static final String LOGGED_IN = "Usuario logueado";
    static final String REGISTERED_USER = "Usuario creado correctamente";
    private static final String[] ADDRESS_REQUIRED =
            {"alias", "direccion", "telefono", "poblacion", "provincia", "codigo_postal", "pais"};

    private final State s;

    UserEndpoints(State s) {
        this.s = s;
    }

    void register(Map<String, Http.Route> routes) {
        routes.put("usuarios/java/login/", this::login);
        routes.put("usuarios/java/registro/", this::registro);
        routes.put("usuarios/java/registro_login_google/", this::google);
        routes.put("usuarios/java/regenerar_pass/", this::regenerarPass);
        routes.put("usuarios/java/logout/", this::logout);
        routes.put("usuarios/java/cargar_usuario_new/", r -> ok("").put("usuario", s.userJson(r.user())));
        routes.put("usuarios/java/get_direcciones/", r -> addresses(r.user(), ""));
        routes.put("usuarios/java/crear_direcciones/", this::crearDireccion);
        routes.put("usuarios/java/editar_direcciones/", this::editarDireccion);
        routes.put("usuarios/java/borrar_direcciones/", this::borrarDireccion);
        routes.put("usuarios/java/cambiar_nombre/", this::cambiarNombre);
        routes.put("usuarios/java/cambiar_email/", this::cambiarEmail);
        routes.put("usuarios/java/cambiar_pass/", this::cambiarPass);
        routes.put("usuarios/java/regalar/", this::regalar);
        routes.put("usuarios/java/set_foto_android/", this::setFoto);
        routes.put("ofertas_v2/obtener_faqs/", this::faqs);
    }

    /** What UserRequests.login/loginGoogle store: token, user (admin flag), tipo_sesion. */
    private JSONObject session(State.User u, String tipoSesion, String message) throws JSONException {
        return ok(message).put("token", s.openSession(u)).put("user", u.admin).put("tipo_sesion", tipoSesion)
                .put("usuario_id", String.valueOf(u.pk)).put("email", u.email).put("username", u.username)
                .put("nombre", u.nombre).put("eco_puntos", u.ecoPuntos);
    }

    private void osIds(State.User u, Http.Req r) {
        if (!r.str("os_user").isEmpty()) u.osUser = r.str("os_user");
        if (!r.str("os_registration").isEmpty()) u.osRegistration = r.str("os_registration");
    }

    private JSONObject login(Http.Req r) throws JSONException {
        State.User u = s.findUser(r.str("usuario", "email"));
        if (u == null || u.password.isEmpty() || !u.password.equals(r.data.optString("password", ""))) {
            throw fail("Email o contraseña incorrectos");
        }
        osIds(u, r);
        return session(u, "email", LOGGED_IN);
    }

    private JSONObject registro(Http.Req r) throws JSONException {
        String email = r.str("email"), nombre = r.str("nombre"), password = r.data.optString("password", "");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail("Introduce un email válido");
        if (nombre.isEmpty()) throw fail("El nombre es obligatorio");
        if (password.isEmpty()) throw fail("La contraseña es obligatoria");
        String birth = r.str("fecha_nacimiento");
        if (!birth.isEmpty()) {
            try {
                LocalDate.parse(birth);
            } catch (DateTimeParseException e) {
                throw fail("La fecha de nacimiento no es válida (aaaa-mm-dd)");
            }
        }
        if (s.findUser(email) != null) throw fail("Ya existe un usuario con ese email");
        State.User u = s.addUser(email, password, nombre);
        u.apellidos = r.str("apellidos");
        u.fechaNacimiento = birth;
        u.sexo = r.data.optBoolean("sexo", true);
        osIds(u, r);
        return ok(REGISTERED_USER).put("usuario_id", String.valueOf(u.pk));
    }

    /** Logs in an existing user, or creates one; UserRequests.loginGoogle matches both messages. */
    private JSONObject google(Http.Req r) throws JSONException {
        String email = r.str("email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail("Introduce un email válido");
        if (r.str("token_google").isEmpty()) throw fail("Falta la identificación de la cuenta de Google");
        State.User u = s.findUser(email);
        String message = LOGGED_IN;
        if (u == null) {
            u = s.addUser(email, "", r.str("nombre").isEmpty() ? email.split("@")[0] : r.str("nombre"));
            message = REGISTERED_USER;
        }
        osIds(u, r);
        return session(u, "google", message);
    }

    /** The app shows the error under the key "email". */
    private JSONObject regenerarPass(Http.Req r) throws JSONException {
        if (s.findUser(r.str("email")) == null) {
            String text = "No existe ningún usuario con ese email";
            throw fail(Http.error(text).put("email", text));
        }
        return ok("Te hemos enviado un email para restablecer la contraseña");
    }

    /** The app shows a failed logout's text under the key "email". */
    private JSONObject logout(Http.Req r) throws JSONException {
        if (s.sessions.remove(r.str("token")) == null) {
            throw fail(Http.error(Http.NOT_LOGGED_IN).put("email", Http.NOT_LOGGED_IN));
        }
        return ok("Sesión cerrada");
    }

    private JSONObject faqs(Http.Req r) throws JSONException {
        r.user();
        JSONArray list = new JSONArray();
        for (JSONObject f : s.faqs) list.put(new JSONObject().put("titulo", f.getString("titulo")).put("respuesta", f.getString("respuesta")));
        return ok("").put("faqs", list);
    }

    // ---------------------------------------------------------------- addresses (reply under "lista")

    private JSONObject addresses(State.User u, String message) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject a : u.addresses) list.put(a);
        return ok(message).put("lista", list);
    }

    private void checkAddress(Http.Req r) throws JSONException {
        List<String> missing = new ArrayList<>();
        for (String k : ADDRESS_REQUIRED) {
            if (r.str(k).isEmpty() && !(k.equals("codigo_postal") && !r.str("cp").isEmpty())) missing.add(k);
        }
        if (!missing.isEmpty()) throw fail("Faltan campos obligatorios: " + String.join(", ", missing));
    }

    private JSONObject findAddress(State.User u, Http.Req r) throws JSONException {
        for (JSONObject a : u.addresses) if (a.getString("pk").equals(r.str("pk"))) return a;
        throw fail("La dirección no existe");
    }

    private JSONObject crearDireccion(Http.Req r) throws JSONException {
        State.User u = r.user();
        checkAddress(r);
        s.addAddress(u, r.data);
        return addresses(u, "Dirección añadida correctamente");
    }

    private JSONObject editarDireccion(Http.Req r) throws JSONException {
        State.User u = r.user();
        JSONObject a = findAddress(u, r);
        checkAddress(r);
        State.setAddressFields(a, r.data);
        return addresses(u, "Dirección modificada correctamente");
    }

    private JSONObject borrarDireccion(Http.Req r) throws JSONException {
        State.User u = r.user();
        u.addresses.remove(findAddress(u, r));
        return addresses(u, "Dirección eliminada correctamente");
    }

    // ---------------------------------------------------------------- profile changes

    private JSONObject cambiarNombre(Http.Req r) throws JSONException {
        State.User u = r.user();
        if (r.str("nombre").isEmpty()) throw fail("El nombre no puede estar vacío");
        u.nombre = r.str("nombre");
        return ok("Nombre cambiado correctamente");
    }

    private JSONObject cambiarEmail(Http.Req r) throws JSONException {
        State.User u = r.user();
        String nuevo = r.str("nuevo"), antiguo = r.str("antiguo");
        if (!antiguo.isEmpty() && !antiguo.equalsIgnoreCase(u.email)) throw fail("El email actual no coincide");
        if (!nuevo.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail("Introduce un email válido");
        State.User other = s.findUser(nuevo);
        if (other == u) throw fail("El nuevo email es igual al actual");
        if (other != null) throw fail("Ya existe un usuario con ese email");
        s.users.remove(u.email);
        u.email = nuevo.toLowerCase(Locale.ROOT);
        s.users.put(u.email, u);
        return ok("Email cambiado correctamente");
    }

    private JSONObject cambiarPass(Http.Req r) throws JSONException {
        State.User u = r.user();
        if (!u.password.equals(r.data.optString("antigua", ""))) throw fail("La contraseña actual no es correcta");
        String nueva = r.data.optString("nueva", "");
        if (nueva.trim().isEmpty()) throw fail("La nueva contraseña no puede estar vacía");
        u.password = nueva;
        return ok("Contraseña cambiada correctamente");
    }

    private JSONObject regalar(Http.Req r) throws JSONException {
        State.User u = r.user();
        int amount = r.integer("eco_puntos", 0);
        if (amount <= 0) throw fail("La cantidad de ecosegundos no es válida");
        State.User to = s.findByUsername(r.str("username"));
        if (to == null) throw fail("El usuario " + r.str("username") + " no existe");
        if (to == u) throw fail("No puedes regalarte ecosegundos a ti mismo");
        if (amount > u.ecoPuntos) throw fail("No tienes suficientes ecosegundos");
        u.ecoPuntos -= amount;
        to.ecoPuntos += amount;
        return ok("Has regalado " + amount + " ecosegundos a " + to.username).put("eco_puntos", u.ecoPuntos);
    }

    private JSONObject setFoto(Http.Req r) throws JSONException {
        State.User u = r.user();
        byte[] image = State.decodeImage(r.str("foto", "imagen"));
        if (image == null) throw fail("La imagen no es válida");
        u.foto = "usuarios/" + u.pk + "_" + System.currentTimeMillis() + ".jpg";
        s.uploads.put(u.foto, image);
        return ok("Foto actualizada correctamente").put("foto", u.foto);
    }
}

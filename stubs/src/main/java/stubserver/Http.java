// Stand-in for the app's server (Tags.SERVIDOR), used by tests and the start command: the
// request/reply plumbing shared by every endpoint (form field "data" in, JSON text out).
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class Http {

    static final String NOT_LOGGED_IN = "Usuario no logueado";

    private Http() {
    }

    /** One endpoint: takes the request, returns the reply. */
    interface Route {
        JSONObject handle(Req r) throws JSONException;
    }

    /** Thrown by an endpoint to answer at once with this body. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final JSONObject body;

        Fail(JSONObject body) {
            super(null, null, false, false);
            this.body = body;
        }
    }

    /** The parsed "data" object of one call, plus the state to check the session against. */
    static final class Req {
        final JSONObject data;
        private final State state;

        Req(JSONObject data, State state) {
            this.data = data;
            this.state = state;
        }

        /** The first of these keys that holds a non-blank value, trimmed; "" if none does. */
        String str(String... keys) {
            for (String k : keys) {
                if (data.has(k) && !data.isNull(k)) {
                    String v = data.optString(k, "").trim();
                    if (!v.isEmpty()) return v;
                }
            }
            return "";
        }

        /** An integer sent as a number or as text; def when absent or not a number. */
        int integer(String key, int def) {
            String v = str(key);
            try {
                return v.isEmpty() ? def : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The user of the session token, or a "Usuario no logueado" reply. */
        State.User user() throws JSONException {
            State.User u = state.sessions.get(str("token"));
            if (u == null) throw fail(NOT_LOGGED_IN);
            return u;
        }
    }

    static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("result", "ok").put("message", message);
    }

    /**
     * An error reply: result holds the text itself, unless the text happens to contain "ok" (the
     * app tests result with contains("ok")), in which case result is "error".
     */
    static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("result", message.contains("ok") ? "error" : message).put("message", message);
    }

    static Fail fail(String message) throws JSONException {
        return new Fail(error(message));
    }

    static Fail fail(JSONObject body) {
        return new Fail(body);
    }

    /** Parses the form field "data", runs the route under the state lock and answers JSON. */
    static void serve(HttpExchange ex, Map<String, Route> routes, State state) {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (!path.endsWith("/")) path += "/";
            Route route = routes.get(path);
            if (route == null) {
                send(ex, 404, error("Ruta desconocida: " + path));
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, error("Solo se admite POST"));
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject data = null;
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals("data")) {
                    try {
                        data = new JSONObject(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    } catch (JSONException e) {
                        data = null;
                    }
                }
            }
            if (data == null) {
                send(ex, 400, error("Petición incorrecta: falta el campo data con un objeto JSON"));
                return;
            }
            JSONObject reply;
            synchronized (state) {
                try {
                    reply = route.handle(new Req(data, state));
                } catch (Fail f) {
                    reply = f.body;
                }
            }
            send(ex, 200, reply);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, error("Error interno: " + e));
            } catch (Exception ignored) {
                // the reply was already under way
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

// Stand-in for the app's server (Tags.SERVIDOR), used by tests and the start command: scanning
// machine QR codes and product barcodes for points, and admins validating customers' offer codes.
package stubserver;

import static stubserver.Http.fail;
import static stubserver.Http.ok;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class ScanEndpoints {

    private final State s;

    ScanEndpoints(State s) {
        this.s = s;
    }

    void register(Map<String, Http.Route> routes) {
        routes.put("ofertas_v2/comprobar_barras/", this::checkCode);
        routes.put("ofertas_v2/comprobar_qr/", this::validateOffer);
    }

    /**
     * ScannerMachineActivity sends a machine QR under codigoqr, or an EAN-13 under codigo with its
     * digits as c1..c13. Each code pays its points once per user; the reply's puntos is read.
     */
    private JSONObject checkCode(Http.Req r) throws JSONException {
        State.User u = r.user();
        String qr = r.str("codigoqr"), bar = r.str("codigo");
        JSONObject entry;
        String code;
        if (!qr.isEmpty()) {
            code = qr;
            entry = s.machineCodes.get(qr);
            if (entry == null) throw fail("Código QR no reconocido");
        } else if (!bar.isEmpty()) {
            StringBuilder digits = new StringBuilder();
            for (int i = 1; r.data.has("c" + i); i++) digits.append(r.data.optString("c" + i));
            if (digits.length() > 0 && !digits.toString().equals(bar)) {
                throw fail("El código de barras no coincide con sus dígitos");
            }
            code = bar;
            entry = s.productCodes.get(bar);
            if (entry == null) throw fail("Código de barras no reconocido");
        } else {
            throw fail("Falta el código escaneado");
        }
        if (!u.usedCodes.add(code)) throw fail("Ya has usado este código");
        int points = entry.getInt("puntos");
        u.ecoPuntos += points;
        u.puntuacion += points;
        return ok("Has conseguido " + points + " ecosegundos").put("puntos", points)
                .put("eco_puntos", u.ecoPuntos).put("nombre", entry.optString("nombre", ""));
    }

    /** An admin of the offer's company marks a customer's own-offer code (codigo or codigoqr) used. */
    private JSONObject validateOffer(Http.Req r) throws JSONException {
        State.User u = r.user();
        if (!u.admin) throw fail("Solo un administrador puede validar ofertas");
        String code = r.str("codigo", "codigoqr");
        if (code.isEmpty()) throw fail("Falta el código de la oferta");
        State.OwnOffer m = s.ownOfferByCode(code);
        if (m == null) throw fail("Código no válido");
        if (!s.manages(u, s.companies.get(m.offer.getInt("empresa_pk")))) {
            throw fail("La oferta no es de una de tus empresas");
        }
        if (m.returned) throw fail("Esta oferta fue devuelta");
        if (m.used) throw fail("Este código ya fue utilizado");
        m.used = true;
        return ok("Oferta validada correctamente").put("oferta", s.ownOfferJson(m));
    }
}

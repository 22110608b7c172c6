// Stand-in for the app's server (Tags.SERVIDOR), used by tests and the start command: a small
// HTTP server on 127.0.0.1 that answers the app's form POSTs (field "data" = JSON text) with JSON,
// computed from an in-memory state loaded from seed.json.
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {

    private final HttpServer server;
    private final State state;

    private StubServer(HttpServer server, State state) {
        this.server = server;
        this.state = state;
    }

    /** Loads the seed and serves on a free port of 127.0.0.1. */
    public static StubServer start(String seedPath) {
        try {
            State state = new State(seedPath);
            Map<String, Http.Route> routes = new HashMap<>();
            new UserEndpoints(state).register(routes);
            new OfferEndpoints(state).register(routes);
            new CompanyEndpoints(state).register(routes);
            new ScanEndpoints(state).register(routes);
            new GameEndpoints(state).register(routes);
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> Http.serve(exchange, routes, state));
            server.start();
            return new StubServer(server, state);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot start the stub server with seed " + seedPath, e);
        }
    }

    /** The base URL to give the app, e.g. "http://127.0.0.1:41234/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // ---------------------------------------------------------------- state, for tests

    /** The user's balance in ecosegundos. */
    public int balance(String email) {
        synchronized (state) {
            return user(email).ecoPuntos;
        }
    }

    /** The codes of the user's own (redeemed) offers, oldest first, including used and returned ones. */
    public List<String> ownOfferCodes(String email) {
        synchronized (state) {
            State.User u = user(email);
            List<String> codes = new ArrayList<>();
            for (State.OwnOffer m : state.ownOffers.values()) if (m.user == u) codes.add(m.code);
            return codes;
        }
    }

    /** The form fields the user sent before their latest redemption of this offer, or null. */
    public JSONObject formSent(String email, int offerPk) {
        synchronized (state) {
            State.User u = user(email);
            JSONObject form = null;
            for (State.OwnOffer m : state.ownOffers.values()) {
                if (m.user == u && m.offer.optInt("pk") == offerPk && !m.flash) form = m.form;
            }
            return form;
        }
    }

    /** Whether an admin has validated this own-offer code (comprobar_qr). */
    public boolean isOwnOfferUsed(String code) {
        synchronized (state) {
            State.OwnOffer m = state.ownOfferByCode(code);
            if (m == null) throw new IllegalArgumentException("No own offer with code " + code);
            return m.used;
        }
    }

    public int offerStock(int offerPk) {
        synchronized (state) {
            return state.offers.get(offerPk).optInt("stock");
        }
    }

    public int flashOfferStock(int flashOfferPk) {
        synchronized (state) {
            return state.flashOffers.get(flashOfferPk).optInt("stock_disponible");
        }
    }

    public boolean isFavourite(String email, int categoryPk) {
        synchronized (state) {
            return user(email).favourites.contains(categoryPk);
        }
    }

    public boolean hasGameProduct(String barCode) {
        synchronized (state) {
            return state.gameProducts.containsKey(barCode);
        }
    }

    private State.User user(String email) {
        State.User u = state.findUser(email);
        if (u == null) throw new IllegalArgumentException("No user " + email);
        return u;
    }

    /** Serves stubs/seed.json (or the seed given as the first argument) until killed. */
    public static void main(String[] args) throws InterruptedException {
        StubServer stub = start(args.length > 0 ? args[0] : "stubs/seed.json");
        System.out.println(stub.url());
        Thread.currentThread().join();
    }
}

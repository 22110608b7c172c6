/*
 * Covers the offer screens against a StubServer started before each test: opening normal and flash
 * offers from the home lists, redeeming them with ecosegundos, showing the redeemed code as a QR,
 * and the advantages tab's lists. Helpers open the offers home for Ana, wait for a list to show
 * rows, load an offer model straight from the server, open OfferActivity on it and step through
 * the redeem confirmation. After each redeem the test compares the server's balance and codes with
 * what Preferences and the QR dialog show.
 */
package dac.corp.ecodreams;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import dac.corp.ecodreams.Models.FlashOffer;
import dac.corp.ecodreams.Models.Offer;
import dac.corp.ecodreams.Utilities.Preferences;
import dac.corp.ecodreams.Utilities.Tags;
import dac.corp.ecodreams.ViewModels.AdvantagesViewModel;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfferTest {

    /**
     * Ana redeems from the home screens; Luis starts with no advantages.
     */
    static final String ANA = "ana@ecodreams.test", LUIS = "luis@ecodreams.test";
    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = Stand.server();
    }

    @Test
    public void offerFromHomeShowsDetailsRelatedAndRedeems() throws Exception {
        MainActivity main = home();
        list(main, R.id.rv_rated_offers).getChildAt(0).performClick();

        OfferActivity offer = Stand.next(main, OfferActivity.class);
        ViewPager related = offer.findViewById(R.id.vp_related_offers);
        Stand.waitFor(related::isShown);
        // Five offers appear in the related pager.
        assertEquals(5, related.getAdapter().getCount());
        String texts = Stand.texts(offer.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Bolsa de tela reutilizable") && texts.contains("EcoMercado")
                && texts.contains("00:05:00") && texts.contains("Hasta 31/12/2099"));

        // The redeem button asks for confirmation first; accepting sends the request, and success
        // starts a new OfferActivity for the redeemed offer.
        offer.findViewById(R.id.bt_get_offer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_accept).performClick();
        Stand.waitFor(() -> shadowOf(offer).peekNextStartedActivity() != null);
        // 4700 is the 5000 shown for Ana in LaunchTest (01:23:20) minus this offer's 00:05:00,
        // which is 300; the server and Preferences must agree.
        assertEquals(4700, server.balance(ANA));
        assertEquals(4700, Preferences.getEcopuntos());
        assertTrue(offer.findViewById(R.id.bt_get_offer).isEnabled());

        OfferActivity mine = Stand.next(offer, OfferActivity.class);
        assertCodeShown(server.ownOfferCodes(ANA));
        assertEquals("Ver código QR", ((Button) mine.findViewById(R.id.bt_get_offer)).getText().toString());
    }

    @Test
    public void flashOfferFromHomeRedeemsThenShowsItsCodeFromAdvantages() throws Exception {
        MainActivity main = home();
        // The flash list's first row opens FlashOfferActivity, whose detail dialog has its own
        // redeem button.
        list(main, R.id.rv_flash_advantages).getChildAt(0).performClick();
        FlashOfferActivity flash = Stand.next(main, FlashOfferActivity.class);
        flash.findViewById(R.id.bt_see_offer).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        String texts = Stand.texts(detail.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Cesta de fruta de temporada") && texts.contains("00:10:00") && texts.contains("-40%"));
        detail.findViewById(R.id.bt_get_offer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_accept).performClick();
        Stand.waitFor(() -> shadowOf(flash).peekNextStartedActivity() != null);
        // 4400 is 5000 minus this flash offer's 00:10:00, which is 600.
        assertEquals(4400, server.balance(ANA));
        assertEquals(4400, Preferences.getEcopuntos());

        // After a flash redeem the app returns to MainActivity, where rv_advantages also lists the
        // normal offer Bolsa de tela reutilizable.
        MainActivity advantages = Stand.next(flash, MainActivity.class);
        list(advantages, R.id.rv_flash_advantages).getChildAt(0).performClick();
        assertTrue(Stand.texts(advantages.findViewById(R.id.rv_advantages)).contains("Bolsa de tela reutilizable"));
        FlashOfferActivity mine = Stand.next(advantages, FlashOfferActivity.class);
        mine.findViewById(R.id.bt_see_offer).performClick();
        assertCodeShown(server.ownOfferCodes(ANA));
    }

    @Test
    public void advantagesShowTheEmptyViewThenRedeemedOffersOnRefresh() throws Exception {
        Stand.session(LUIS, "luis12345");
        // Luis has no advantages, so the empty view shows; its button opens SearchActivity with
        // Tags.SEARCH set to false.
        Intent intent = new Intent(app, MainActivity.class).putExtra(Tags.ADVANTAGES, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Stand.waitFor(() -> main.findViewById(R.id.cl_empty) != null && main.findViewById(R.id.cl_empty).isShown());
        main.findViewById(R.id.bt_search_advantages).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertFalse(search.getBooleanExtra(Tags.SEARCH, true));

        // Redeems offer 9 on the server directly, outside the app, so only a refresh can bring it
        // into the list.
        Stand.post("ofertas_v2/canjear_oferta_puntos/", new JSONObject().put("token", Preferences.getToken()).put("pk_ofertas", 9));
        // SwipeRefreshLayout.setRefreshing does not call its listener, so the private listener is
        // read by reflection and called as a swipe would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipe_refresh))).onRefresh();
        list(main, R.id.rv_advantages).getChildAt(0).performClick();
        // With a redeemed offer the empty view goes away, and with no flash advantages the flash
        // heading stays hidden.
        assertFalse(main.findViewById(R.id.cl_empty).isShown() || main.findViewById(R.id.tv_flash_advantages).isShown());
        OfferActivity mine = Stand.next(main, OfferActivity.class);
        assertTrue(Stand.texts(mine.getWindow().getDecorView()).contains("Yogures de granja (pack de 4)"));
        assertEquals("Ver código QR", ((Button) mine.findViewById(R.id.bt_get_offer)).getText().toString());
    }

    @Test
    public void advantagesDropAnOfferGivenBackAndTheirObserversGoWithTheirView() throws Exception {
        Stand.session(ANA, "ana12345");
        Intent intent = new Intent(app, MainActivity.class).putExtra(Tags.ADVANTAGES, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        RecyclerView offers = list(main, R.id.rv_advantages);
        // put returns the same JSONObject, so the give-back request carries token, pk_ofertas and
        // pk together.
        JSONObject data = new JSONObject().put("token", Preferences.getToken());
        Stand.post("ofertas_v2/canjear_oferta_flash_puntos/", data.put("pk_ofertas", 1));
        Stand.post("ofertas_v2/devolver_oferta/", data.put("pk", 1));
        OffersHomeTest.refresh(main.findViewById(R.id.swipe_refresh));
        list(main, R.id.rv_flash_advantages);
        // The offer that was given back is gone from the list, and its heading is hidden.
        assertEquals(0, offers.getAdapter().getItemCount());
        assertFalse(main.findViewById(R.id.tv_advantages).isShown());
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_profile);
        // Switching tabs destroys the advantages view, and idling the looper runs that step;
        // afterwards the view model's data must have no observers left, since they went with that
        // view.
        ShadowLooper.idleMainLooper();
        assertFalse(ViewModelProviders.of(main).get(AdvantagesViewModel.class).getAdvantagesData(false, 1, 1).hasObservers());
    }

    @Test
    public void redeemNeedsPointsAndStockAndSendsTheFormFirst() throws Exception {
        Stand.session(LUIS, "luis12345");
        // The local balance of 300 is checked before anything is sent; flash 1 and offer 14 cost
        // more, so each only shows a toast, and the latest dialog stays the same.
        Preferences.setEcopuntos(300);
        JSONObject flash = Stand.post("ofertas_v2/obtener_oferta/", new JSONObject().put("token", Preferences.getToken())
                .put("pk", 1).put("oferta_flash", true)).getJSONObject("oferta");
        FlashOfferActivity expensive_flash = Robolectric.buildActivity(FlashOfferActivity.class,
                new Intent(app, FlashOfferActivity.class).putExtra("oferta_flash", new FlashOffer(flash))).setup().get();
        expensive_flash.findViewById(R.id.bt_see_offer).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        detail.findViewById(R.id.bt_get_offer).performClick();
        assertEquals("No tienes suficientes ecosegundos", ShadowToast.getTextOfLatestToast());
        assertEquals(detail, ShadowDialog.getLatestDialog());
        OfferActivity expensive = open(offer(14));
        expensive.findViewById(R.id.bt_get_offer).performClick();
        assertEquals("No tienes suficientes ecosegundos", ShadowToast.getTextOfLatestToast());
        assertEquals(detail, ShadowDialog.getLatestDialog());

        // Offer 15 passes the local check, but the server answers that it is sold out; the button
        // comes back and the balance is unchanged.
        OfferActivity sold_out = open(offer(15));
        redeem(sold_out);
        Stand.waitFor(() -> "Oferta agotada".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sold_out.findViewById(R.id.bt_get_offer).isEnabled());
        assertEquals(300, server.balance(LUIS));
        // With an error reply the button is disabled during the request and enabled again
        // afterwards.
        Stand.errorReplies();
        redeem(sold_out);
        assertFalse(sold_out.findViewById(R.id.bt_get_offer).isEnabled());
        Stand.waitFor(sold_out.findViewById(R.id.bt_get_offer)::isEnabled);
        // Sets the server property back to this StubServer's url so that the form offer gets
        // normal replies.
        System.setProperty("ecodreams.server", server.url());

        Offer asks = offer(16);
        OfferActivity with_form = open(asks);
        // Offer 16 asks for a form: after the confirmation, a second dialog titled with the
        // offer's form text collects it, and Enviar sends it with the redeem.
        redeem(with_form);
        Dialog form = ShadowDialog.getLatestDialog();
        assertEquals(asks.getForm(), ((TextView) form.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Enviar", ((Button) form.findViewById(R.id.bt_accept)).getText().toString());
        ((EditText) form.findViewById(R.id.et_edit_field)).setText("Luis Pérez, 600111222");
        form.findViewById(R.id.bt_accept).performClick();
        Stand.waitFor(() -> shadowOf(with_form).peekNextStartedActivity() != null);
        // 300 before and 200 after, so offer 16 cost 100, and Luis now has one code.
        assertEquals(200, server.balance(LUIS));
        assertEquals(1, server.ownOfferCodes(LUIS).size());
        assertEquals("Luis Pérez, 600111222", server.formSent(LUIS, 16).getString(Tags.FORMULARIO));
    }

    @Test
    public void ownOfferOpenedByItsKeysShowsItsCode() throws Exception {
        Stand.session(ANA, "ana12345");
        // Opened by keys rather than by an Offer model, so the activity loads Ana's own offer 1
        // itself and the test waits for its button.
        Intent intent = new Intent(app, OfferActivity.class).putExtra(Tags.PK_OFERTA, "ofertapropias")
                .putExtra(Tags.PK_MIOFERTA, "1").putExtra("pk", "1");
        OfferActivity mine = Robolectric.buildActivity(OfferActivity.class, intent).setup().get();
        Button button = mine.findViewById(R.id.bt_get_offer);
        Stand.waitFor(button::isShown);
        assertTrue(Stand.texts(mine.getWindow().getDecorView()).contains("Bolsa de tela reutilizable"));
        assertEquals("Ver código QR", button.getText().toString());
        button.performClick();
        // ECO-ANA00001 is the code the server holds for that own offer.
        assertCodeShown(List.of("ECO-ANA00001"));
    }

    @Test
    public void anOfferWithAnEmptyPriceStillOpens() throws Exception {
        Stand.session(ANA, "ana12345");
        JSONObject json = Stand.post("ofertas_v2/obtener_oferta/", new JSONObject().put("token", Preferences.getToken())
                .put("pk", 13)).getJSONObject("oferta");
        // An empty PVP_DESCUENTO must not stop the offer from opening.
        OfferActivity offer = open(new Offer(json.put(Tags.PVP_DESCUENTO, "")));
        assertTrue(Stand.texts(offer.getWindow().getDecorView()).contains("Vale de 10 € en compra"));
    }

    @Test
    public void anErrorReplyToTheFlashCodeShowsTheError() throws Exception {
        Stand.session(ANA, "ana12345");
        JSONObject flash = Stand.post("ofertas_v2/obtener_oferta/", new JSONObject().put("token", Preferences.getToken())
                .put("pk", 1).put("oferta_flash", true)).getJSONObject("oferta");
        // With mi_oferta true, the see-offer button shows the QR dialog; the error reply is set up
        // after the screen opens, so only the code request fails.
        Intent intent = new Intent(app, FlashOfferActivity.class).putExtra("oferta_flash", new FlashOffer(flash)).putExtra("mi_oferta", true);
        FlashOfferActivity mine = Robolectric.buildActivity(FlashOfferActivity.class, intent).setup().get();
        Stand.errorReplies();
        mine.findViewById(R.id.bt_see_offer).performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        Stand.waitFor(() -> qr.findViewById(R.id.tv_error_qr).isShown());
        assertFalse(qr.findViewById(R.id.progressBar2).isShown());
    }

    /**
     * Unlike the home() in CompaniesAndMapTest, this one waits for no list; list() does the
     * waiting.
     */
    private MainActivity home() throws Exception {
        Stand.session(ANA, "ana12345");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Stand.waitFor(() -> main.findViewById(R.id.nav_view) != null);
        Navigation.findNavController(main, R.id.nav_host_fragment).navigate(R.id.navigation_home);
        return main;
    }

    /** The list once it shows rows. */
    private static RecyclerView list(Activity activity, int id) {
        // getChildCount counts laid-out rows, so this waits until at least one row is on screen.
        Stand.waitFor(() -> activity.findViewById(id) != null && ((RecyclerView) activity.findViewById(id)).getChildCount() > 0);
        return activity.findViewById(id);
    }

    private Offer offer(int pk) throws Exception {
        // Asks the server for the offer as the app would and builds the model from its oferta
        // object.
        JSONObject reply = Stand.post("ofertas_v2/obtener_oferta/", new JSONObject().put("token", Preferences.getToken()).put("pk", pk));
        return new Offer(reply.getJSONObject("oferta"));
    }

    private OfferActivity open(Offer offer) {
        Intent intent = new Intent(app, OfferActivity.class).putExtra("oferta", offer);
        return Robolectric.buildActivity(OfferActivity.class, intent).setup().get();
    }

    /**
     * Takes the latest dialog after the click to be the confirmation; accepting it sends the
     * redeem.
     */
    private static void redeem(OfferActivity activity) {
        activity.findViewById(R.id.bt_get_offer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_accept).performClick();
    }

    /** The QR dialog shows the last of these codes, drawn. */
    static void assertCodeShown(List<String> codes) {
        Dialog qr = ShadowDialog.getLatestDialog();
        Stand.waitFor(() -> qr.findViewById(R.id.img_qr).isShown());
        // Compares against the list's newest entry, such as the code a redeem has just added.
        assertEquals(codes.get(codes.size() - 1), ((TextView) qr.findViewById(R.id.et_code)).getText().toString());
    }
}

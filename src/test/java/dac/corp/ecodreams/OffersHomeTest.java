/*
 * Robolectric tests drive MainActivity's home and offers screens against the stub server that
 * setUp starts and signs into. They check views, dialogs, started intents, location requests and
 * stored preferences. The static helpers build the activity, switch to the offers tab, and read
 * list counts and text views. Tests that need the offers tab loaded grant fine location first,
 * because without the grant the tab asks for it and keeps its content hidden. When a test needs
 * data that the UI cannot produce, it changes server state directly through Stand.post.
 */
package dac.corp.ecodreams;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import dac.corp.ecodreams.Utilities.Preferences;
import dac.corp.ecodreams.Utilities.Tags;
import dac.corp.ecodreams.ViewModels.HomeViewModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OffersHomeTest {

    @Before
    public void setUp() throws Exception {
        Stand.server();
        // Opens the session for this user, whose balance of 5000 ecosegundos the screens show as
        // 01:23:20.
        Stand.session("ana@ecodreams.test", "ana12345");
    }

    /** The app on its start destination. */
    static MainActivity main() {
        // setup() takes the activity through create, start, resume and visible, so its views
        // exist; the wait then covers the bottom navigation view.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Stand.waitFor(() -> main.findViewById(R.id.nav_view) != null);
        return main;
    }

    /** The offers tab, shown (wait) or just selected. */
    static View offers(MainActivity main, boolean wait) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_home);
        // Runs the navigation queued by the tab change, so the offers fragment exists before its
        // views are looked up.
        ShadowLooper.idleMainLooper();
        // With wait false the host view comes back at once, which callers need when the scroll
        // view is expected to stay hidden, as with no permission or an unknown session.
        if (wait) Stand.waitFor(() -> main.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE);
        return main.findViewById(R.id.nav_host_fragment);
    }

    static void grantLocation() {
        // Granting on the application shadow makes later permission checks by the activity and its
        // fragments see fine location as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    static int count(View root, int id) {
        // Counts adapter items, not laid-out child views, so items outside the visible area still
        // count.
        return ((RecyclerView) root.findViewById(id)).getAdapter().getItemCount();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A pull on a SwipeRefreshLayout: its listener gets the refresh. */
    static void refresh(View swipe) throws Exception {
        // Reading the private mListener field ties this helper to the library's field name; if
        // that name is absent, getDeclaredField throws NoSuchFieldException. Calling onRefresh
        // directly skips the gesture and does not turn the spinner on.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** A drag up a list, far enough to reach its end. */
    static void drag(View list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        for (int i = 1; i <= 60; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 300 - i * 100, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_CANCEL, 50, -5700, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newHomeShowsBalanceAndOpensItsDestinations() {
        MainActivity main = main();
        // 01:23:20 is the 5000-ecosegundo balance written as time: 3600 + 23·60 + 20 = 5000
        // seconds.
        assertEquals("01:23:20", ((TextView) main.findViewById(R.id.tv_ecosegundos_big)).getText().toString());
        NavController nav = Navigation.findNavController(main, R.id.nav_host_fragment);
        // Each pair is a clickable row on the start screen and the destination id it must open.
        int[][] links = {{R.id.ll_profile, R.id.navigation_profile}, {R.id.ll_my_advantages, R.id.navigation_advantages},
                {R.id.ll_game, R.id.navigation_game}};
        for (int[] link : links) {
            main.findViewById(link[0]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(link[1], nav.getCurrentDestination().getId());
            // Popping back to the start destination makes each row get clicked from the same
            // screen.
            nav.popBackStack();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void offersHomeSavesLocationFillsSectionsAndOpensSearchAndMap() {
        grantLocation();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.18);
        here.setLongitude(-3.6);
        here.setTime(System.currentTimeMillis());
        // The position is simulated before the activity is built, so it is already there when the
        // offers tab asks for location.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        MainActivity main = main();
        View home = offers(main, true);

        // The latitude of the simulated position must have been stored in preferences.
        assertEquals(37.18, Preferences.getLat(), 1e-9);
        int[] lists = {R.id.rv_categories, R.id.rv_flash_advantages, R.id.rv_featured, R.id.rv_rated_offers, R.id.rv_offers_categories};
        String counts = "";
        // Appends each list's item count as decimal digits: counts 3, 2, 2, 2 and 3 give "32223".
        // The string reads unambiguously only while every count is below 10.
        for (int list : lists) counts += count(home, list);
        assertEquals("32223", counts);
        assertEquals("01:23:20", text(home, R.id.tv_ecosegundos));
        // The comma is swapped for a dot so the check holds in locales that write decimals with a
        // comma.
        assertEquals("83.33", text(home, R.id.tv_euros).replace(',', '.'));

        home.findViewById(R.id.btn_info).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's views sit under android.R.id.content, so the message is read from there.
        String message = text(dialog.findViewById(android.R.id.content), R.id.txt_message);
        assertTrue(message, message.contains("5000 ecosegundos") && message.replace(',', '.').contains("83.33 €"));
        dialog.findViewById(R.id.bt_close).performClick();
        assertFalse(dialog.isShowing());

        ShadowActivity shadow = shadowOf(main);
        EditText search = home.findViewById(R.id.et_search);
        // Searching with the field empty starts nothing. Only after text is entered does the same
        // action start SearchActivity with the text and the search flag.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadow.getNextStartedActivity());
        search.setText("aceite");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("aceite", intent.getStringExtra(Tags.TEXT));
        assertTrue(intent.getBooleanExtra(Tags.SEARCH, false));
        // getNextStartedActivity hands out intents in order, and the search intent was already
        // taken, so this one must be the map's.
        home.findViewById(R.id.iv_map).performClick();
        assertEquals(MapActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshReloadsAndAnEmptySectionHidesItsTitle() throws Exception {
        grantLocation();
        MainActivity main = main();
        View home = offers(main, true);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_flash_offers).getVisibility());
        // One body is reused for every post. put replaces pk_ofertas on each pass, so the server
        // gets five redemptions of offer 1 and one of offer 2, all made outside the UI.
        JSONObject redeem = new JSONObject().put("token", Preferences.getToken());
        for (int pk : new int[]{1, 1, 1, 1, 1, 2}) {
            Stand.post("ofertas_v2/canjear_oferta_flash_puntos/", redeem.put("pk_ofertas", pk));
        }
        // The pull-to-refresh reload is what lets the screen reflect the redemptions made on the
        // server.
        refresh(home.findViewById(R.id.swipe_refresh));
        Stand.waitFor(() -> home.findViewById(R.id.tv_flash_offers).getVisibility() == View.GONE);
        // Idles the main looper 100 ms so layout after the hide settles before sizes are read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView flash = home.findViewById(R.id.rv_flash_advantages);
        // Child count and height are both non-negative, so a zero sum means the flash list has
        // neither children nor height.
        assertEquals(0, flash.getChildCount() + flash.getHeight());
        // 00:26:40 is 1600 seconds, 3400 less than the 5000 shown before the redemptions.
        assertEquals("00:26:40", text(home, R.id.tv_ecosegundos));
        // The featured title stays visible; only the section that emptied loses its title.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_featured).getVisibility());
    }

    @Test
    public void leavingTheOffersHomeEndsItsGpsRequestAndItsObservers() throws Exception {
        grantLocation();
        MainActivity main = main();
        SwipeRefreshLayout swipe = offers(main, true).findViewById(R.id.swipe_refresh);
        // Turning the spinner on by hand mimics a real pull, since refresh() calls only the
        // listener. Waiting for the spinner to go off shows the reload ran to its end.
        swipe.setRefreshing(true);
        refresh(swipe);
        Stand.waitFor(() -> !swipe.isRefreshing());
        ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        // While the offers tab is shown, at least one GPS location request is registered.
        assertFalse(gps.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_profile);
        ShadowLooper.idleMainLooper();
        // After the switch to the profile tab, no GPS request is left and the view model's start
        // data has no observers.
        assertTrue(gps.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertFalse(ViewModelProviders.of(main).get(HomeViewModel.class).getStartData(false, main).hasObservers());
    }

    @Test
    public void withoutPermissionItAsksAndLoadsOnceGranted() {
        MainActivity main = main();
        // wait is false because the scroll view stays GONE until the permission is granted.
        View home = offers(main, false);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        assertEquals(View.GONE, home.findViewById(R.id.scroll_view).getVisibility());
        grantLocation();
        // The grant comes first so permission checks agree with the result. The callback is then
        // invoked by hand with the recorded request code.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Stand.waitFor(() -> home.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE);
        // Once granted, the tab loads and the categories list holds 3 items, as in the located
        // case.
        assertEquals(3, count(home, R.id.rv_categories));
    }

    @Test
    public void aSessionTheServerDoesNotKnowGoesToLogin() {
        grantLocation();
        // The token is overwritten after setUp's session, so the server does not know it.
        Preferences.setToken("caducado");
        MainActivity main = main();
        offers(main, false);
        // The offers tab reacts by starting LoginActivity and finishing MainActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}

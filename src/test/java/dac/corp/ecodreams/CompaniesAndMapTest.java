/*
 * Drives the company, featured-company, subsidiary and map screens under Robolectric against the
 * StubServer that setUp starts before every test, and checks what they show and which intents they
 * start. Small helpers build a CompanyActivity for a company key, click a view and return the
 * intent it started, and read an adapter's item count. home() signs Ana in, grants fine location
 * and waits on the offers home until its featured list has two rows. The map test feeds the
 * MapViewModel a reordered container reply and hands MapActivity a GoogleMap whose delegates are
 * FakeMap proxies, which record the markers and listeners the app sets so that the test can replay
 * marker taps.
 */
package dac.corp.ecodreams;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import dac.corp.ecodreams.Requests.ApiUtils;
import dac.corp.ecodreams.Utilities.Preferences;
import dac.corp.ecodreams.Utilities.Tags;
import dac.corp.ecodreams.ViewModels.MapViewModel;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompaniesAndMapTest {

    @Before
    public void setUp() {
        // Each test gets the server ready before any activity is built, because the screens send
        // their requests while setup runs.
        Stand.server();
    }

    /**
     * Runs the activity through Robolectric's setup (create, start, resume, visible) with the key
     * under Tags.COMPANY_PK; the company data arrives later, so callers still wait for it.
     */
    private static CompanyActivity company(String pk) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyActivity.class);
        return Robolectric.buildActivity(CompanyActivity.class, intent.putExtra(Tags.COMPANY_PK, pk)).setup().get();
    }

    /**
     * Returns the intent the click started and takes it off the shadow's queue, or null when the
     * click started nothing, which the social-button test relies on.
     */
    private static Intent click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Counts adapter items, not laid-out child views, so rows out of sight still count.
     */
    private static int count(android.app.Activity activity, int id) {
        return ((RecyclerView) activity.findViewById(id)).getAdapter().getItemCount();
    }

    @Test
    public void companyShowsItsDataOffersAndLinks() {
        CompanyActivity a = company("1");
        // The title is filled only once the company reply is handled, so a non-empty title marks
        // the end of loading.
        Stand.waitFor(() -> ((TextView) a.findViewById(R.id.tv_title_business)).length() > 0);
        String texts = Stand.texts(a.getWindow().getDecorView());
        // The texts are joined by newlines, so the name, address and phone must be consecutive
        // texts in this order.
        assertTrue(texts, texts.contains("EcoMercado\nCalle Mayor 1, Granada\n958000001\n"));
        // The header count matches the nine rows in the offers list checked next.
        assertTrue(texts, texts.contains("Mis ventajas (9)"));
        assertEquals(9, count(a, R.id.rv_business_offers));
        assertEquals(1, count(a, R.id.rv_flash_advantages));

        Intent call = click(a, R.id.iv_make_call);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:958000001", call.getDataString());
        // The route intent carries the company's coordinates as latitude,longitude in its
        // destination query parameter.
        assertEquals("37.1773,-3.5986", click(a, R.id.iv_go_location).getData().getQueryParameter("destination"));
        assertEquals("https://facebook.com/ecomercado", click(a, R.id.ib_facebook).getDataString());

        // The image intent is fed straight into ExtendedImgActivity, which takes the company name
        // for its action bar title from that intent.
        Intent image = click(a, R.id.iv_business);
        assertTrue(image.getStringExtra("imagen").endsWith("static/media/empresas/ecomercado.png"));
        ExtendedImgActivity big = Robolectric.buildActivity(ExtendedImgActivity.class, image).setup().get();
        assertEquals("EcoMercado", big.getSupportActionBar().getTitle());
    }

    @Test
    public void socialButtonsWithoutLinkSayTheCompanyHasNone() {
        // Company 3 has no Twitter or Instagram link, so these buttons start nothing and only show
        // a toast.
        CompanyActivity a = company("3");
        Stand.waitFor(() -> ((TextView) a.findViewById(R.id.tv_title_business)).length() > 0);
        assertNull(click(a, R.id.ib_twitter));
        assertEquals("Esta empresa no tiene Twitter", ShadowToast.getTextOfLatestToast());
        assertNull(click(a, R.id.ib_instagram));
        assertEquals("Esta empresa no tiene Instagram", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownCompanyShowsTheServerMessage() {
        company("99");
        // No assertion follows: the test fails only if the toast with the server's message never
        // appears.
        Stand.waitFor(() -> "La empresa no existe".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void companyOutlivesAnErrorReplyAndBeingLeftBeforeItsReply() throws Exception {
        // The first company request gets an error reply, and the screen must survive it with the
        // phone row still hidden.
        Stand.errorReplies();
        CompanyActivity failed = company("1");
        Stand.waitForReplies();
        assertEquals(View.GONE, failed.findViewById(R.id.tv_phone).getVisibility());

        StubServer stub = Stand.server();
        // The lock is taken on the value of StubServer's private state field, read by reflection,
        // while the second activity is created, paused, stopped and destroyed.
        Field state = StubServer.class.getDeclaredField("state");
        state.setAccessible(true);
        synchronized (state.get(stub)) { // the stand-in answers only once the screen is gone
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyActivity.class).putExtra(Tags.COMPANY_PK, "1");
            Robolectric.buildActivity(CompanyActivity.class, intent).setup().pause().stop().destroy();
        }
        // The held-back reply can go out once the block ends and reaches a destroyed activity; the
        // test passes if handling it throws nothing.
        Stand.waitForReplies();
    }

    /** The offers home (HomeFragment) after its start data arrived. */
    private static MainActivity home() throws Exception {
        // The session must exist before MainActivity is built; without one, LaunchTest shows that
        // it opens LoginActivity instead.
        Stand.session("ana@ecodreams.test", "ana12345");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Stand.waitFor(() -> main.findViewById(R.id.nav_view) != null);
        // The app starts on navigation_new_ui, so the offers home has to be opened explicitly.
        Navigation.findNavController(main, R.id.nav_host_fragment).navigate(R.id.navigation_home);
        // Two laid-out rows mean the featured reply is shown and positions 0 and 1 both have view
        // holders for clickFeatured.
        Stand.waitFor(() -> main.findViewById(R.id.rv_featured) != null
                && ((RecyclerView) main.findViewById(R.id.rv_featured)).getChildCount() == 2);
        return main;
    }

    private static void clickFeatured(MainActivity main, int position) {
        RecyclerView featured = main.findViewById(R.id.rv_featured);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out; the click
        // goes to the card inside the row, not to the row view itself.
        featured.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cv_featured).performClick();
    }

    @Test
    public void featuredCompanyWithSubsidiariesShowsThemAndItsOffers() throws Exception {
        MainActivity main = home();
        // Position 0 is EcoMercado, which has subsidiaries, so it opens FeaturedCompanyActivity.
        clickFeatured(main, 0);
        FeaturedCompanyActivity f = Stand.next(main, FeaturedCompanyActivity.class);
        assertEquals("EcoMercado", ((TextView) f.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("EcoMercado cerca de ti", ((TextView) f.findViewById(R.id.tv_title_near_you)).getText().toString());
        assertEquals(1, count(f, R.id.rv_subsidiaries));
        assertEquals(9, count(f, R.id.rv_categories));
    }

    @Test
    public void featuredCompanyWithoutSubsidiariesOpensSubsidiary() throws Exception {
        MainActivity main = home();
        // Position 1 is CineVerde, which has none, so it opens SubsidiaryActivity directly, with
        // its subsidiaries list hidden.
        clickFeatured(main, 1);
        SubsidiaryActivity s = Stand.next(main, SubsidiaryActivity.class);
        assertEquals("CineVerde", ((TextView) s.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(3, count(s, R.id.rv_categories));
        assertEquals(View.GONE, s.findViewById(R.id.rv_subsidiaries).getVisibility());
    }

    @Test
    public void mapShowsContainersAsMarkersAndATapSwapsTheOffers() throws Exception {
        Location zaidin = new Location("test");
        zaidin.setLatitude(37.158);
        zaidin.setLongitude(-3.595);
        // The location is saved before home(), so the container nearest to it is the Zaidín one.
        Preferences.saveLocation(zaidin);
        MainActivity main = home();
        main.findViewById(R.id.iv_map).performClick();
        MapActivity map = Stand.next(main, MapActivity.class);
        RecyclerView offers = map.findViewById(R.id.rv_container_offers);
        // The nearest container (Zaidín) comes first, with its offers.
        Stand.waitFor(() -> Stand.texts(offers).startsWith("00:08:00\n"));
        // The Zaidín container has two offers.
        assertEquals(2, offers.getAdapter().getItemCount());

        // The renderer plays its part: its own buttons in the map's view, then the map.
        ViewGroup mapView = (ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // Views with ids 1 and 2 and the compass tag copy the layout the app searches in the map's
        // view; the test later checks that the view with id 2 was hidden.
        RelativeLayout controls = new RelativeLayout(map);
        View zoom = new View(map), myLocation = new View(map), compass = new View(map);
        zoom.setId(1);
        myLocation.setId(2);
        compass.setTag("GoogleMapCompass");
        controls.addView(zoom);
        controls.addView(myLocation);
        controls.addView(compass);
        mapView.addView(controls);
        // The container without coordinates comes first, so list and marker indexes differ.
        JSONObject reply = Stand.post("ofertas_v2/obtener_contenedores/", ApiUtils.getAuthenticationWhithLocation());
        JSONArray all = reply.getJSONArray(Tags.CONTENEDORES_OFERTAS);
        // Index 2 of the reply moves to the front, with 0 and 1 after it.
        reply.put(Tags.CONTENEDORES_OFERTAS, new JSONArray().put(all.get(2)).put(all.get(0)).put(all.get(1)));
        ((MutableLiveData<JSONObject>) ViewModelProviders.of(map).get(MapViewModel.class).getRecyclingContainer(map)).setValue(reply);
        // Null options make this handler act as the map itself rather than as a marker.
        FakeMap fake = new FakeMap(null);
        // onMapReady gets a GoogleMap built on FakeMap proxies, after map() has pointed the camera
        // and bitmap factories at them.
        map.onMapReady(fake.map());

        // The container without coordinates gets no marker.
        Stand.waitFor(() -> fake.markers.size() == 2);
        // The titles are sorted, so the check does not depend on the order in which markers were
        // added.
        assertEquals("{Contenedor Zaidín, Punto limpio Plaza Nueva}", fake.titles());
        // The app hid the view with id 2 in the map's layout.
        assertEquals(View.GONE, myLocation.getVisibility());

        // The library wraps the app's marker listener before handing it to the delegate; wrapped()
        // takes the app's listener out of that wrapper.
        GoogleMap.OnMarkerClickListener tap = FakeMap.wrapped(fake.listeners.get("setOnMarkerClickListener"), GoogleMap.OnMarkerClickListener.class);
        // A real Marker is built around the marker delegate proxy through Marker's first public
        // constructor, so the app's getTitle and getPosition calls answer from that marker's
        // options.
        tap.onMarkerClick((Marker) Marker.class.getConstructors()[0].newInstance(fake.marker("Punto limpio Plaza Nueva")));
        // Tapping Plaza Nueva swaps the list to its offers, with 00:20:00 on the first row;
        // tapping Zaidín brings back 00:08:00.
        Stand.waitFor(() -> Stand.texts(offers).startsWith("00:20:00\n"));
        tap.onMarkerClick((Marker) Marker.class.getConstructors()[0].newInstance(fake.marker("Contenedor Zaidín")));
        Stand.waitFor(() -> Stand.texts(offers).startsWith("00:08:00\n"));
    }

    @Test
    public void mapWithoutLocationPermissionAsksForItAndCloses() throws Exception {
        Stand.session("ana@ecodreams.test", "ana12345");
        // No location permission was granted, so the activity asks for it and then finishes
        // itself.
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        Stand.waitFor(map::isFinishing);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(map).getLastRequestedPermission().requestedPermissions[0]);
    }

    /**
     * Stand-in for the Google map renderer, which needs Google Play services (absent here): every
     * delegate interface of play-services-maps is answered by a proxy. The map keeps the markers it
     * is asked to add and the listeners it is given, and ends camera moves at once; a marker's
     * delegate answers from its options. The test plays the user's taps through those listeners.
     */
    static class FakeMap implements InvocationHandler {
        /**
         * Listener objects keyed by setter name, such as setOnMarkerClickListener; a later call to
         * the same setter replaces the earlier entry.
         */
        final Map<String, Object> listeners = new HashMap<>();
        /**
         * Marker delegate proxies in the order addMarker made them, each with the options it came
         * from; the proxies hash by identity through invoke.
         */
        final Map<Object, MarkerOptions> markers = new LinkedHashMap<>();
        /**
         * Null for the map's handler; set for a marker's handler, whose getters answer from these
         * options.
         */
        private final MarkerOptions options;

        FakeMap(MarkerOptions options) {
            this.options = options;
        }

        /** The map, with the camera and bitmap factories MapsInitializer would set up. */
        GoogleMap map() throws Exception {
            // Every static field of interface type on the two factories is set to a proxy, so the
            // app's factory calls return proxies answered by this handler.
            for (Class<?> factory : new Class<?>[]{CameraUpdateFactory.class, BitmapDescriptorFactory.class}) {
                for (Field f : factory.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && f.getType().isInterface()) {
                        f.setAccessible(true);
                        f.set(null, proxy(f.getType()));
                    }
                }
            }
            // The delegate proxy shares this handler, so markers and listeners land in this
            // FakeMap's maps.
            return new GoogleMap(proxy(IGoogleMapDelegate.class));
        }

        <T> T proxy(Class<T> type) {
            // Every proxy made here, including those returned for nested interface results, uses
            // this same handler, so it shares the same maps and options.
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
        }

        String titles() {
            StringBuilder out = new StringBuilder();
            // With two markers this yields {A, B} in alphabetical order of title.
            markers.values().stream().map(MarkerOptions::getTitle).sorted().forEach(t -> out.append(out.length() == 0 ? "{" : ", ").append(t));
            return out.append("}").toString();
        }

        Object marker(String title) {
            // Returns the proxy key of the first marker with that title, in insertion order.
            for (Map.Entry<Object, MarkerOptions> m : markers.entrySet()) if (title.equals(m.getValue().getTitle())) return m.getKey();
            throw new AssertionError("no marker " + title);
        }

        /** The app's listener inside the library's wrapper handed to the renderer. */
        static <T> T wrapped(Object wrapper, Class<T> type) throws Exception {
            // Takes the first declared field whose type fits the requested listener type.
            for (Field f : wrapper.getClass().getDeclaredFields()) {
                if (type.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    return type.cast(f.get(wrapper));
                }
            }
            throw new AssertionError("no " + type + " in " + wrapper);
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
            Class<?> r = m.getReturnType();
            String name = m.getName();
            // Proxies pass only equals, hashCode and toString from Object to invoke; equality and
            // hash use identity.
            if (m.getDeclaringClass() == Object.class) {
                return name.equals("equals") ? proxy == a[0] : name.equals("hashCode") ? System.identityHashCode(proxy) : "FakeMap";
            }
            // For a marker delegate, boolean methods with an argument compare that argument with
            // this proxy by identity, int methods give the identity hash, and LatLng and String
            // getters give the position and title from the options.
            if (options != null) {
                if (r == boolean.class && a != null) return proxy == a[0];
                if (r == int.class) return System.identityHashCode(proxy);
                if (r == LatLng.class) return options.getPosition();
                if (r == String.class) return options.getTitle();
            }
            // Listener setters return void, so after the setter is recorded the call falls through
            // to the null return below.
            if (name.startsWith("setOn")) listeners.put(name, a[0]);
            if (name.equals("addMarker")) {
                // Each marker gets its own handler holding its options, and its proxy is typed as
                // addMarker's return type.
                Object marker = new FakeMap((MarkerOptions) a[0]).proxy(r);
                markers.put(marker, (MarkerOptions) a[0]);
                return marker;
            }
            // When a callback is the last argument, its onFinish runs at once, so code waiting for
            // the end of a camera move continues without any animation.
            if (name.startsWith("animateCamera") && a.length > 1 && a[a.length - 1] != null) {
                wrapped(a[a.length - 1], GoogleMap.CancelableCallback.class).onFinish();
            }
            // A fixed camera at zoom 15, with bearing and tilt of 0.
            if (r == CameraPosition.class) return new CameraPosition(new LatLng(37.17, -3.59), 15, 0, 0);
            // The region spans latitudes -80 to 80 and longitudes -179 to 179, so any marker in
            // the test counts as on screen.
            if (r == VisibleRegion.class) {
                LatLng sw = new LatLng(-80, -179), ne = new LatLng(80, 179);
                return new VisibleRegion(sw, new LatLng(-80, 179), new LatLng(80, -179), ne, new LatLngBounds(sw, ne));
            }
            // Other interface results get a new proxy on this handler rather than null, so chained
            // delegate calls keep working.
            if (r.isInterface()) return proxy(r);
            // Void and reference results give null; primitives give their default from a
            // one-element array, for example 0 for int or false for boolean.
            if (r == void.class || !r.isPrimitive()) return null;
            return Array.get(Array.newInstance(r, 1), 0);
        }
    }
}

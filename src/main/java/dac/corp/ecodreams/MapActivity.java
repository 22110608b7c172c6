/*
 * Shows recycling containers on a map, with a horizontal strip of the offers that belong to the
 * selected container. onCreate builds the toolbar and the offer list, then MapViewModel's
 * container data drives loadMap, which fills list_containers, shows the first container's offers
 * and, if location permission is held, starts network location updates and requests the map
 * asynchronously. onMapReady sets up the camera and controls and calls setUpClusterer, which adds
 * the containers as clustered markers. Tapping a single marker swaps the offers and enlarges that
 * marker, and tapping empty map shrinks it again; marker_selected tracks the enlarged marker's
 * index in items. Location fixes are saved to Preferences.
 */
package dac.corp.ecodreams;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import dac.corp.ecodreams.Adapters.AdapterOffers;
import dac.corp.ecodreams.Models.Container;
import dac.corp.ecodreams.Models.MapItemContainer;
import dac.corp.ecodreams.Models.Offer;
import dac.corp.ecodreams.Utilities.Functions;
import dac.corp.ecodreams.Utilities.Preferences;
import dac.corp.ecodreams.Utilities.RecyclerSpacingDecoration;
import dac.corp.ecodreams.Utilities.Tags;
import dac.corp.ecodreams.ViewModels.MapViewModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMyLocationClickListener, ClusterManager.OnClusterClickListener<MapItemContainer>, ClusterManager.OnClusterItemClickListener<MapItemContainer>  {

    /**
     * Filled in loadMap; each MapItemContainer stores its index in this list, so
     * onClusterItemClick can map a tapped marker back to its container and offers.
     */
    private ArrayList<Container> list_containers = new ArrayList<>();

    /**
     *
     * offers
     *
     */
    private RecyclerView rv_container_offers;
    private AdapterOffers adapterOffers;
    /**
     * Handed to AdapterOffers at creation and afterwards only cleared and refilled in place, each
     * time followed by notifyDataSetChanged.
     */
    private ArrayList<Offer> list_container_offers = new ArrayList<>();

    /**
     *
     * Map
     *
     */
    private View map_view;
    private GoogleMap map;
    private ClusterManager<MapItemContainer> clusterManager;
    private MarkerClusterRenderer clusterRenderer;
    /**
     * Cluster items in insertion order; marker_selected indexes this list, not list_containers.
     */
    private ArrayList<MapItemContainer> items = new ArrayList<>();
    /**
     * -1 means no marker is highlighted; any other value is the index in items of the enlarged
     * marker.
     */
    private int marker_selected = -1;

    private ImageButton ib_my_location;

    /**
     *
     * Location Manager
     *
     */
    private LocationManager locationManager;
    private MyLocation location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_chevron_left_brown_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setTitle("");

        ib_my_location = findViewById(R.id.ib_my_location);

        rv_container_offers = findViewById(R.id.rv_container_offers);
        adapterOffers = new AdapterOffers(this, list_container_offers, 4);
        rv_container_offers.setAdapter(adapterOffers);
        rv_container_offers.setLayoutManager(new LinearLayoutManager(Ecodreams.getContext(), LinearLayoutManager.HORIZONTAL, false));
        rv_container_offers.addItemDecoration(new RecyclerSpacingDecoration(32, true));

        MapViewModel mapViewModel = ViewModelProviders.of(this).get(MapViewModel.class);
        // Each emission parses the containers again and calls loadMap, which also requests the map
        // again.
        mapViewModel.getRecyclingContainer(this).observe(this, new Observer<JSONObject>() {
            @Override
            public void onChanged(JSONObject jsonObject) {
                loadMap(jsonObject);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        Functions.setDecorView(this);
        // Updates removed in onPause start again once loadMap has started them.
        if (locationManager != null) locationStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // locationManager stays null until locationStart has run, for example when permission was
        // refused; the resulting exception is caught and only printed.
        try{
            locationManager.removeUpdates(location);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            locationManager.removeUpdates(location);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onMapReady(final GoogleMap ggm) {

        this.map = ggm;

        // Needs location permission; loadMap only requests the map after checkLocationPermissions
        // returned true.
        ggm.setMyLocationEnabled(true);

        // Zoom level 5 is the farthest out the user can zoom.
        map.setMinZoomPreference(5);

        // The camera starts at the last fix that MyLocation saved through Preferences.
        LatLng init_position = new LatLng(Preferences.getLat(), Preferences.getLng());

        map.moveCamera(CameraUpdateFactory.newLatLng(init_position));

        map.setOnMyLocationButtonClickListener(this);
        map.setOnMyLocationClickListener(this);
        map.getUiSettings().setMapToolbarEnabled(false);

        // The map's own location button and compass are looked up by their internal view id and tag
        final View bt_location = ((View)map_view.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
        final View bt_compass = map_view.findViewWithTag("GoogleMapCompass");

        // The built-in location button is hidden, and ib_my_location forwards its clicks to it
        // through performClick, so the map's own centering behaviour is kept behind a custom
        // button.
        bt_location.setVisibility(View.GONE);

        ib_my_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bt_location.performClick();
            }
        });

        ((RelativeLayout.LayoutParams)bt_compass.getLayoutParams()).topMargin = 398;

        //Map Clusterer

        setUpClusterer();

        //Map Event

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Tapping empty map returns the highlighted marker to scale 0.076 and alpha 0.9,
                // the same look onBeforeClusterItemRendered gives new markers.
                if(marker_selected != -1){

                    // getMarker returns null when no marker is drawn for the item, for example
                    // while it sits inside a cluster; the selection is cleared in either case.
                    Marker item_marker = clusterRenderer.getMarker(items.get(marker_selected));

                    if(item_marker != null){
                        item_marker.setIcon(BitmapDescriptorFactory.fromBitmap(Functions.getResizeMapIcon(MapActivity.this, "ic_container_sticker", (float)0.076)));
                        item_marker.setAlpha(0.9f);
                    }

                    marker_selected = -1;

                }
            }
        });

    }

    /**
     *
     * Setup the Cluster
     *
     */
    private void setUpClusterer() {

        // Initialize the manager with the context and the map.
        // (Activity extends context, so we can pass 'this' in the constructor.)
        clusterManager = new ClusterManager<>(this, map);

        // The renderer is created after the manager and set on it before any items are added, so
        // every marker is styled by onBeforeClusterItemRendered from the first render.
        clusterRenderer = new MarkerClusterRenderer(this, map, clusterManager);

        clusterManager.setRenderer(clusterRenderer);

        // Point the map's listeners at the listeners implemented by the cluster
        // manager.
        clusterManager.setOnClusterClickListener(this);
        clusterManager.setOnClusterItemClickListener(this);
        // The camera-idle listener makes the manager recluster after each pan or zoom, and the
        // marker-click listener routes taps into the cluster and item callbacks set above.
        map.setOnCameraIdleListener(clusterManager);
        map.setOnMarkerClickListener(clusterManager);

        // Add cluster items (markers) to the cluster manager.

        addItems();

    }

    /**
     *
     * Adding mark
     *
     */
    private void addItems() {

        //CLuster Manager

        clusterManager.clearItems();

        // The loop index i is stored in each item, so a container with null coordinates is skipped
        // without shifting later positions. Example: with three containers where the second has no
        // lat, items holds two entries carrying positions 0 and 2, so items index 1 maps to
        // list_containers index 2. Coordinates are strings parsed with Double.parseDouble.
        for(int i=0; i<list_containers.size(); i++){

            Container container = list_containers.get(i);

            if(container.getLat() != null && container.getLng() != null){

                MapItemContainer item = new MapItemContainer(Double.parseDouble(container.getLat()), Double.parseDouble(container.getLng()), container.getName(), container.getPk(), i);

                items.add(item);

            }

        }

        // cluster() forces the first render now instead of waiting for the next camera-idle event.
        clusterManager.addItems(items);

        clusterManager.cluster();

    }

    private void loadMap(JSONObject jsonObject){

        try {

            // getString throws JSONException when the result key is missing; the catch below
            // prints it, and no map is requested.
            String results = jsonObject.getString("result");
            System.out.println(jsonObject.toString());

            // Uses contains rather than equals, so any result string that includes ok is accepted.
            if(results.contains("ok")){

                // getJSONArray throws JSONException when the key is missing or not an array, which
                // ends loadMap in the catch before the permission check.
                JSONArray contenedores_ofertas = jsonObject.getJSONArray(Tags.CONTENEDORES_OFERTAS);

                if(contenedores_ofertas != null){

                    // Cleared before refilling so repeated emissions do not duplicate containers.
                    list_containers.clear();

                    System.out.println(contenedores_ofertas);

                    for(int i=0; i<contenedores_ofertas.length(); i++){

                        Container container = new Container(contenedores_ofertas.getJSONObject(i));

                        list_containers.add(container);

                        // Only the first container's offers are shown at the start; with
                        // containers A, B and C, the strip shows A's offers until a marker is
                        // tapped.
                        if(i == 0){

                            list_container_offers.clear();

                            for(int j=0; j<list_containers.get(i).getContainerOffers().size(); j++){
                                list_container_offers.add(list_containers.get(i).getContainerOffers().get(j));
                            }

                            adapterOffers.notifyDataSetChanged();

                        }

                    }

                }

                // When permission is held, checkLocationPermissions also starts location updates,
                // so updates and the map start together.
                if(checkLocationPermissions()){

                    final  SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

                    // Stored before getMapAsync so onMapReady can search this view for the
                    // built-in controls.
                    map_view = mapFragment.getView();

                    mapFragment.getMapAsync(this);

                } else {

                    // Without either location permission the activity leaves through the
                    // superclass Back handling right after the permission request is issued, and
                    // the map is never requested.
                    super.onBackPressed();

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public boolean checkLocationPermissions() {

        // Either fine or coarse permission is enough to continue; the request asks only for fine
        // location, with request code 1000.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
            return false;
        } else {
            locationStart();
            return true;
        }

    }

    private void locationStart() {
        // A new listener is created on each call; onResume calls this method again, so the
        // listener removed in onPause is replaced rather than registered again.
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        location = new MyLocation();

        // Checked again here because onResume calls locationStart directly, without going through
        // checkLocationPermissions.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
            return;
        }

        // Network provider with a minimum time and distance of 0, so every update the provider
        // delivers reaches MyLocation.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, location);

    }

    /**
     * Only onLocationChanged has an effect: it stores each fix in Preferences, which onMapReady
     * reads for the starting camera position. The other callbacks only print.
     */
    private class MyLocation implements LocationListener{
        @Override
        public void onLocationChanged(Location loc) {

            Preferences.saveLocation(loc);

        }
        @Override
        public void onProviderDisabled(String provider) {
            System.out.println("GPS Desactivado");
        }
        @Override
        public void onProviderEnabled(String provider) {
            System.out.println("GPS Activado");
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            switch (status) {
                case LocationProvider.AVAILABLE:
                    System.out.println("LocationProvider.AVAILABLE");
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    System.out.println("LocationProvider.OUT_OF_SERVICE");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    System.out.println("LocationProvider.TEMPORARILY_UNAVAILABLE");
                    break;
            }
        }
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false lets the map run its default centering on the user's location.
        return false;
    }

    @Override
    public void onMyLocationClick(@NonNull Location location) {

        // Animates over 1000 ms with no completion callback.
        map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())), 1000, null);

    }

    /**
     * Builds bounds from every item's position and fits the camera to them with 130 px of padding,
     * so a cluster of two items ends up with both in view. The exception newLatLngBounds can raise
     * is caught and printed. Returning true stops the default cluster-click behaviour.
     */
    @Override
    public boolean onClusterClick(Cluster<MapItemContainer> cluster) {

        LatLngBounds.Builder builder = LatLngBounds.builder();

        for (ClusterItem item : cluster.getItems()) {
            builder.include(item.getPosition());
        }

        final LatLngBounds bounds = builder.build();

        try {
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 130), 1000, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public boolean onClusterItemClick(final MapItemContainer item) {

        // getItemPosition is the list_containers index stored in addItems.
        Container container = list_containers.get(item.getItemPosition());

        //Load Offers

        list_container_offers.clear();

        for(int j=0; j<container.getContainerOffers().size(); j++){
            list_container_offers.add(container.getContainerOffers().get(j));
        }

        adapterOffers.notifyDataSetChanged();

        //Move Map Camera

        map.animateCamera(CameraUpdateFactory.newLatLng(item.getPosition()), 666, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {

                // Highlighting waits until the 666 ms camera move finishes; if the move is
                // cancelled, onCancel does nothing and the highlight stays as it was, although the
                // offers have already been swapped.
                Marker marker = clusterRenderer.getMarker(item);
                if(marker != null) System.out.println(marker.getAlpha());

                // Three cases: tapping the marker already highlighted changes nothing; tapping a
                // different one enlarges it to scale 0.09 and alpha 1 and shrinks the old one back
                // to 0.076 and 0.9; with none highlighted, the tapped one is only enlarged.
                // Example: with index 2 highlighted, a tap on index 5 shrinks marker 2 and sets
                // marker_selected to 5.
                if(marker_selected != -1){

                    if(marker_selected != items.indexOf(item)){

                        Marker old_marker = clusterRenderer.getMarker(items.get(marker_selected));

                        if(marker != null){
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(Functions.getResizeMapIcon(MapActivity.this, "ic_container_sticker", (float)0.09)));
                            marker.setAlpha(1f);
                        }

                        if(old_marker != null){
                            old_marker.setIcon(BitmapDescriptorFactory.fromBitmap(Functions.getResizeMapIcon(MapActivity.this, "ic_container_sticker", (float)0.076)));
                            old_marker.setAlpha(0.9f);
                        }
                        marker_selected = items.indexOf(item);

                    }

                } else {

                    if(marker != null){
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(Functions.getResizeMapIcon(MapActivity.this, "ic_container_sticker", (float)0.09)));
                        marker.setAlpha(1f);
                    }

                    marker_selected = items.indexOf(item);

                }

                // The info window shows the title set in onBeforeClusterItemRendered.
                if(marker != null){
                    marker.showInfoWindow();
                }

            }

            @Override
            public void onCancel() {

            }
        });

        // Returning true consumes the click, so the map's default marker handling does not run.
        return true;

    }

    /**
     * Single items get the small sticker icon at alpha 0.9 and z-index 2, and cluster markers use
     * the primary color.
     */
    private class MarkerClusterRenderer extends DefaultClusterRenderer<MapItemContainer> {

        public MarkerClusterRenderer(Context context, GoogleMap map, ClusterManager<MapItemContainer> clusterManager) {
            super(context, map, clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(MapItemContainer item, MarkerOptions markerOptions) {

            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Functions.getResizeMapIcon(MapActivity.this, "ic_container_sticker", (float)0.076)));
            markerOptions.title(item.getTitle());
            markerOptions.zIndex(2.0f);
            markerOptions.alpha(0.9f);

        }

        @Override
        protected int getColor(int clusterSize) {
            return getResources().getColor(R.color.colorPrimary);
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Any group of two or more nearby items is drawn as one cluster marker; a single item
            // always gets its own marker.
            return cluster.getSize() > 1;
        }

    }

}

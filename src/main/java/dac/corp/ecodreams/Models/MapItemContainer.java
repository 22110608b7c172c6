package dac.corp.ecodreams.Models;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A recycling container as a clustered map marker; item_position is the container's index in the
 * list that MapActivity shows the offers of.
 */
public class MapItemContainer implements ClusterItem {

    private final LatLng position;
    private final String title;
    private final String pk;
    private final int item_position;

    public MapItemContainer(double lat, double lng, String title, String pk, int item_position) {
        // LatLng clamps latitude to -90..90 and wraps longitude into -180..180. For example,
        // longitude 190 becomes -170.
        this.position = new LatLng(lat, lng);
        this.title = title;
        this.pk = pk;
        this.item_position = item_position;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        // The snippet slot carries the container's pk, so code holding only the ClusterItem can
        // still get its key.
        return pk;
    }

    public int getItemPosition() {
        return item_position;
    }
}

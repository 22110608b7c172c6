/*
 * Models a container parsed from a JSON object, with string id, name, address and coordinates plus
 * a list of Offer entries. Each key is read on its own, so a missing one only logs a stack trace
 * and leaves that field null. Unlike Company, it is not Parcelable.
 */
package dac.corp.ecodreams.Models;

import dac.corp.ecodreams.Utilities.Tags;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Container {

    private String pk;
    private String name;
    private String address;
    /**
     * Coordinates are kept as strings; org.json's getString also accepts a numeric value and
     * returns its text, so callers must parse these when they need numbers.
     */
    private String lat;
    private String lng;

    private ArrayList<Offer> list_container_offers = new ArrayList<Offer>();

    public Container(JSONObject json){
        try {
            this.pk = json.getString("pk");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.name = json.getString("nombre");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.address = json.getString(Tags.ADDRESS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.lat= json.getString("lat");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.lng = json.getString("lng");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONArray offers = json.getJSONArray("ofertas");
            if (offers != null) {
                list_container_offers.clear();
                for (int i = 0; i<offers.length(); i++){
                    list_container_offers.add(new Offer(offers.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getPk() {
        return pk;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    /**
     * Returns the internal list, which is empty if "ofertas" was missing or not an array.
     */
    public ArrayList<Offer> getContainerOffers(){
        return this.list_container_offers;
    }
}

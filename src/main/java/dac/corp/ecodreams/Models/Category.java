/*
 * Models a category parsed from a JSON object, with its scalar fields and a list of Offer entries,
 * and passes it between Android components as a Parcelable. The JSON constructor reads each key on
 * its own, so a missing or mistyped key only logs a stack trace and leaves that field at its
 * default of 0, null or false. Each offer is parsed by the Offer JSON constructor, and the list is
 * parcelled through Offer.CREATOR.
 */
package dac.corp.ecodreams.Models;

import android.os.Parcel;
import android.os.Parcelable;

import dac.corp.ecodreams.Utilities.Tags;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Parcelable {

    private int pk;
    private String name;
    private String image;
    private String icon;
    private boolean favourite;
    private boolean has_next;
    private ArrayList<Offer> list_offers = new ArrayList<Offer>();

    /**
     * Must read in the same order and types as writeToParcel; adding a field means changing both
     * places together.
     */
    protected Category(Parcel in) {
        pk = in.readInt();
        name = in.readString();
        image = in.readString();
        icon = in.readString();
        favourite = in.readByte() != 0;
        has_next = in.readByte() != 0;
        list_offers = in.createTypedArrayList(Offer.CREATOR);
    }

    public Category(JSONObject json) {
        try {
            this.pk = json.getInt("pk");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.name = json.getString("categoria");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The stored image is already prefixed with Tags.MEDIA, so getImage returns it
            // unchanged.
            this.image = Tags.MEDIA+ json.getString("imagen");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.icon = json.getString(Tags.ICON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.favourite = json.getBoolean(Tags.FAVORITO);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.has_next = json.getBoolean(Tags.HAS_NEXT);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // If "ofertas" is absent or not an array, getJSONArray throws and the list stays
            // empty; an element that fails to parse stops the loop, keeping the offers added
            // before it.
            JSONArray offers = json.getJSONArray("ofertas");
            if (offers != null) {
                list_offers.clear();
                for (int i = 0; i<offers.length(); i++){
                    list_offers.add(new Offer(offers.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getPk() {
        return pk;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getIcon() {
        return icon;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public boolean getFavourite() {
        return this.favourite;
    }

    public boolean isHasNext() {
        return this.has_next;
    }

    /**
     * Returns the internal list itself, so changes made by callers affect this category.
     */
    public ArrayList<Offer> getOffers(){
        return this.list_offers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(pk);
        parcel.writeString(name);
        parcel.writeString(image);
        parcel.writeString(icon);
        // Booleans travel as one byte, 1 for true and 0 for false, and the Parcel constructor
        // reads any non-zero byte as true.
        parcel.writeByte((byte) (favourite ? 1 : 0));
        parcel.writeByte((byte) (has_next ? 1 : 0));
        parcel.writeTypedList(list_offers);
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}

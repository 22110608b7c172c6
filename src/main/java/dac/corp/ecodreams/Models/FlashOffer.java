/*
 * Models an offer parsed from a JSON object into thirteen string fields covering ids, business
 * details, descriptions, prices, needed points, an image and start and end values. Every value,
 * numeric or not, is kept as the text that getString returns. Each key is read in its own try
 * block, so a missing key only logs a stack trace and leaves that field null. Objects travel
 * between components as a Parcelable, and the two image getters add Tags.MEDIA to the stored paths
 * when called.
 */
package dac.corp.ecodreams.Models;

import android.os.Parcel;
import android.os.Parcelable;

import dac.corp.ecodreams.Utilities.Tags;

import org.json.JSONException;
import org.json.JSONObject;

public class FlashOffer implements Parcelable {

    private String pk;
    private String pk_my_offer;
    private String business;
    private String business_pk;
    private String business_image;
    private String short_description;
    private String long_description;
    private String discount;
    /**
     * Kept as text; numeric use needs parsing, and a value that does not parse is not caught here.
     */
    private String eco_points_needed;
    private String img_offer;
    private String retail;
    private String start_date;
    private String end_date;

    public FlashOffer(JSONObject json) {
        try {
            this.pk = json.getString("pk");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.pk_my_offer = json.getString(Tags.PK_MIOFERTA);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.business = json.getString(Tags.COMPANY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.business_pk = json.getString(Tags.COMPANY_PK);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.business_image = json.getString(Tags.COMPANY_PHOTO);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.short_description = json.getString(Tags.DESCRIPCION_CORTA);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.long_description = json.getString(Tags.DESCRIPCION_LARGA);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.discount = json.getString(Tags.PVP_DESCUENTO);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Unlike the other keys, this one is written out literally instead of coming from
            // Tags.
            this.eco_points_needed = json.getString("eco_puntos_necesarios");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.img_offer = json.getString(Tags.FOTO);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.retail = json.getString(Tags.PVP);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.start_date = json.getString(Tags.FECHA_INICIO);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.end_date = json.getString(Tags.FECHA_FIN);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Reads the thirteen strings in the same order writeToParcel writes them; a field added to one
     * side must be added to the other at the same position.
     */
    protected FlashOffer(Parcel in) {
        pk = in.readString();
        pk_my_offer = in.readString();
        business = in.readString();
        business_pk = in.readString();
        business_image = in.readString();
        short_description = in.readString();
        long_description = in.readString();
        discount = in.readString();
        eco_points_needed = in.readString();
        img_offer = in.readString();
        retail = in.readString();
        start_date = in.readString();
        end_date = in.readString();
    }

    /**
     * Lets Android rebuild FlashOffer objects and arrays from a Parcel; Company uses it for its
     * flash offer list.
     */
    public static final Creator<FlashOffer> CREATOR = new Creator<FlashOffer>() {
        @Override
        public FlashOffer createFromParcel(Parcel in) {
            return new FlashOffer(in);
        }

        @Override
        public FlashOffer[] newArray(int size) {
            return new FlashOffer[size];
        }
    };

    public String getPk() {
        return pk;
    }

    public String getPkMyOffer(){
        return this.pk_my_offer;
    }

    public String getBusiness() {
        return business;
    }

    public String getBusinessPk(){
        return this.business_pk;
    }

    /**
     * Prepends Tags.MEDIA on each call; the field keeps the value as read, and that raw value is
     * what gets parcelled.
     */
    public String getBusinessImage(){
        return Tags.MEDIA+business_image;
    }

    public String getShortDescription() {
        return short_description;
    }

    public String getLongDescription() {
        return long_description;
    }

    public String getDiscount() {
        return discount;
    }

    public String getEcoPointsNeeded() {
        return eco_points_needed;
    }

    /**
     * Applies the same prefixing as getBusinessImage, here to the offer's own image.
     */
    public String getImgOffer() {
        return Tags.MEDIA+img_offer;
    }

    public String getRetail() {
        return retail;
    }

    /**
     * Returns the start value exactly as read, with no date parsing.
     */
    public String getStart_date() {
        return start_date;
    }

    public String getEndDate() {
        return end_date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Null fields are allowed here, because writeString and readString carry null through the
        // parcel.
        parcel.writeString(pk);
        parcel.writeString(pk_my_offer);
        parcel.writeString(business);
        parcel.writeString(business_pk);
        parcel.writeString(business_image);
        parcel.writeString(short_description);
        parcel.writeString(long_description);
        parcel.writeString(discount);
        parcel.writeString(eco_points_needed);
        parcel.writeString(img_offer);
        parcel.writeString(retail);
        parcel.writeString(start_date);
        parcel.writeString(end_date);

    }
}

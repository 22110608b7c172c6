/*
 * Models a business parsed from a JSON object: string identity and contact fields, a latitude and
 * longitude, and three lists holding Offer, FlashOffer and nested Company entries for
 * subsidiaries. The JSON constructor reads each key in its own try block, so a missing or mistyped
 * key only logs a stack trace and leaves that field null, 0 or an empty list. Subsidiaries are
 * built by calling the same constructor recursively, and parcelling recurses through
 * Company.CREATOR, so the nesting depth follows the data. The image is stored raw and prefixed
 * with Tags.MEDIA only when read.
 */
package dac.corp.ecodreams.Models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import dac.corp.ecodreams.Utilities.Tags;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Company implements Parcelable {

    /**
     * The id is kept as a string here, unlike Category, whose pk is an int.
     */
    private String pk;
    private String business_name;
    private String address;
    private String CIF;
    private String phone;
    private String category;
    private String image;
    private String web;
    private String instagram;
    private String facebook;
    private String twitter;
    private float lat;
    private float lng;
    private ArrayList<Offer> list_offers = new ArrayList<Offer>();
    private ArrayList<FlashOffer> list_flash_offer = new ArrayList<FlashOffer>();
    private ArrayList<Company> list_subsidiaries = new ArrayList<Company>();


    /**
     * Reads in the same order and types as writeToParcel; the three lists come last, in the order
     * offers, flash offers, subsidiaries.
     */
    protected Company(Parcel in) {
        pk = in.readString();
        business_name = in.readString();
        address = in.readString();
        CIF = in.readString();
        phone = in.readString();
        category = in.readString();
        image = in.readString();
        web = in.readString();
        instagram = in.readString();
        facebook = in.readString();
        twitter = in.readString();
        lat = in.readFloat();
        lng = in.readFloat();
        list_offers = in.createTypedArrayList(Offer.CREATOR);
        list_flash_offer = in.createTypedArrayList(FlashOffer.CREATOR);
        list_subsidiaries = in.createTypedArrayList(Company.CREATOR);
    }

    public Company(JSONObject json) {
        // Logs the whole incoming JSON at verbose level before parsing.
        Log.v("Model Company", "AddFlashOffer Creando empresa en la clase company "+json);

        try {
            this.pk = json.getString("pk");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        try {
            this.business_name = json.getString("nombre");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.address = json.getString(Tags.ADDRESS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.CIF = json.getString(Tags.CIF);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.phone = json.getString(Tags.PHONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.category = json.getString("categoria");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.image = json.getString(Tags.FOTO);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.web = json.getString(Tags.WEB);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.instagram = json.getString(Tags.INSTAGRAM);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.facebook = json.getString(Tags.FACEBOOK);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.twitter = json.getString(Tags.TWITTER);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Coordinates are read as doubles and narrowed to float, which keeps about seven
            // significant decimal digits, so a latitude such as 40.4167754 keeps only around five
            // decimal places.
            this.lat = (float) json.getDouble("lat");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.lng = (float) json.getDouble("lng");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // A missing or non-array key makes getJSONArray throw, which leaves the list empty; a
            // failing element stops the loop after the entries already added. The same holds for
            // the flash offer and subsidiary lists below.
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
        try {
            JSONArray offers = json.getJSONArray("ofertas_flash");
            if (offers != null) {
                list_flash_offer.clear();
                for (int i = 0; i<offers.length(); i++){
                    list_flash_offer.add(new FlashOffer(offers.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONArray subsidiaries = json.getJSONArray(Tags.SUBSIDIARIES);
            if (subsidiaries != null) {
                list_subsidiaries.clear();
                for (int i = 0; i<subsidiaries.length(); i++){
                    // Each subsidiary is a full Company parsed with this same constructor, so its
                    // own subsidiaries are read too.
                    list_subsidiaries.add(new Company(subsidiaries.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Logged only after every field has been attempted, whether or not each read succeeded.
        Log.v("Model Company", " AddFlashOffer empresa creada ");


    }

    public String getPk() {
        return pk;
    }

    public String getBusinessName() {
        return business_name;
    }

    public String getAddress() {
        return address;
    }

    public String getCIF() {
        return CIF;
    }

    public String getPhone() {
        return phone;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Prepends Tags.MEDIA on every call; the field itself keeps the value as read from the
     * Tags.FOTO key, and that raw value is what writeToParcel sends.
     */
    public String getImage() {
        return Tags.MEDIA+image;
    }

    public String getWeb() {
        return web;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public float getLat() {
        return lat;
    }

    public float getLng() {
        return lng;
    }

    /**
     * The three list getters return the internal lists, not copies, so changes made by callers
     * show up in this company.
     */
    public ArrayList<Offer> getOffers(){
        return this.list_offers;
    }

    public ArrayList<FlashOffer> getFlashOffers(){
        return this.list_flash_offer;
    }
    public ArrayList<Company> getSubsidiaries(){
        return this.list_subsidiaries;
    }

    @Override
    public String toString() {
        // Labels the image as logo and shows the raw stored path; lat, lng and subsidiaries are
        // left out.
        return "Company{" +
                "pk='" + pk + '\'' +
                ", business_name='" + business_name + '\'' +
                ", address='" + address + '\'' +
                ", CIF='" + CIF + '\'' +
                ", phone='" + phone + '\'' +
                ", category='" + category + '\'' +
                ", logo='" + image + '\'' +
                ", web='" + web + '\'' +
                ", instagram='" + instagram + '\'' +
                ", facebook='" + facebook + '\'' +
                ", twitter='" + twitter + '\'' +
                ", list_offers=" + list_offers +
                ", list_flash_offer=" + list_flash_offer +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(pk);
        parcel.writeString(business_name);
        parcel.writeString(address);
        parcel.writeString(CIF);
        parcel.writeString(phone);
        parcel.writeString(category);
        parcel.writeString(image);
        parcel.writeString(web);
        parcel.writeString(instagram);
        parcel.writeString(facebook);
        parcel.writeString(twitter);
        parcel.writeFloat(lat);
        parcel.writeFloat(lng);
        // The reader must rebuild these lists with Offer.CREATOR, FlashOffer.CREATOR and
        // Company.CREATOR, in exactly this order.
        parcel.writeTypedList(list_offers);
        parcel.writeTypedList(list_flash_offer);
        parcel.writeTypedList(list_subsidiaries);
    }

    /**
     * Rebuilds a Company from a Parcel or sizes an array of them; the Parcel constructor also uses
     * it for the nested subsidiary list.
     */
    public static final Creator<Company> CREATOR = new Creator<Company>() {
        @Override
        public Company createFromParcel(Parcel in) {
            return new Company(in);
        }

        @Override
        public Company[] newArray(int size) {
            return new Company[size];
        }
    };
}

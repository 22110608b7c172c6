/*
 * Models a redeemable offer that is built from one server JSON object and passed between Android
 * components as a Parcelable. The JSON constructor reads each key in its own try block. A missing
 * or mistyped key is only logged and leaves that field null or false, while the other fields still
 * load. The parcel constructor and writeToParcel mirror each other field by field. The getters
 * return stored values, except the image getter, which adds Tags.MEDIA in front. The buy-now flag
 * is the only value that can change after construction.
 */
package dac.corp.ecodreams.Models;

import android.os.Parcel;
import android.os.Parcelable;

import dac.corp.ecodreams.Utilities.Tags;

import org.json.JSONException;
import org.json.JSONObject;

public class Offer implements Parcelable {
    private String pk;
    /**
     * Starts as a copy of the "pk" key and is later replaced by Tags.PK_MIOFERTA when that key
     * exists, so it falls back to the offer key.
     */
    private String pk_my_offer;
    private String company;
    private String company_pk;
    private String company_phone;
    private String img_offer;
    private String short_description;
    private String long_description;
    private String url_canjeo;
    private String pvp_descuento;
    private String retail;
    private String categoria;
    private String eco_points_needed;
    private String start_date;
    private String end_date;
    private String visits;
    private String video;
    private String icon;
    /**
     * Not read by the JSON constructor, so an Offer built from JSON holds null here; only the
     * parcel path carries over what the sending Offer held.
     */
    private String id_online;

    private boolean activo;
    private String stock;
    private boolean pagada;
    private boolean comprar_directamente;
    private boolean mostrar_pvp;
    private boolean devolucion_posible;
    /**
     * Like acumulable below, this flag is not read from JSON, so it stays false for JSON-built
     * offers.
     */
    private boolean ilimitada_por_usuario;
    private boolean hasta_fin_de_existencias;
    private boolean acumulable;
    private boolean online;
    private boolean show_form;
    private boolean comprar_ahora;

    private String form;
    private String facebook;
    private String twitter;
    private String instagram;

    /**
     * Keeps a reference to the object given to the JSON constructor. It is not written to the
     * parcel, so an Offer rebuilt through CREATOR has it null.
     */
    private JSONObject jsonInicial;

    /**
     * Each key is read on its own, and a JSONException prints a stack trace and skips only that
     * field. Missing keys therefore never stop construction: unread String fields stay null and
     * unread booleans stay false. Order matters only for pk_my_offer, which is assigned twice.
     */
    public Offer(JSONObject jo) {
        jsonInicial = jo;
        try {
            this.pk = jo.getString("pk");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Provisional value, the same key as pk; it is overwritten further down when
            // Tags.PK_MIOFERTA is present.
            this.pk_my_offer = jo.getString("pk");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.stock = jo.getString(Tags.STOCK);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The click counter from Tags.CLICk is kept as a string and exposed as the visit count
            // through getVisits.
            this.visits = jo.getString(Tags.CLICk);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.company = jo.getString(Tags.COMPANY);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.company_pk = jo.getString(Tags.COMPANY_PK);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.company_phone = jo.getString(Tags.PHONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.activo = jo.getBoolean(Tags.ACTIVO);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Stored as the relative path given; getImgOffer adds Tags.MEDIA on every read, so
            // this field must stay without that prefix.
            this.img_offer = jo.getString(Tags.FOTO);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.short_description = jo.getString(Tags.DESCRIPCION_CORTA);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.long_description = jo.getString(Tags.DESCRIPCION_LARGA);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Kept exactly as received, with no URL validation or prefixing.
            this.url_canjeo = jo.getString(Tags.URL_CANEJO);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Normalises the discounted price for display. A whole number loses its ".0" ("15.0" gives
        // "15"), and other values keep the decimals from Double.toString ("12.5" stays "12.5").
        // An empty or non-numeric value is logged like a missing key and leaves the field null.
        // Values of 1e7 or more render in exponent form ("1.0E7").
        try {
            String pvp_descuento = jo.getString(Tags.PVP_DESCUENTO);
            double aux = Double.parseDouble(pvp_descuento);
            String auxStr = String.valueOf(aux);
            int ent = Integer.parseInt(auxStr.split("\\.")[0]);
            String dec = auxStr.split("\\.")[1];
            if(dec.equals("0")){
                pvp_descuento = ""+ent;
            }
            else{
                pvp_descuento = ""+ent+"."+dec;
            }
            this.pvp_descuento = pvp_descuento;
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

        // Applies the same normalisation as the discounted price, with the same handling of
        // non-numeric or very large values.
        try {
            String retail = jo.getString(Tags.PVP);
            double aux = Double.parseDouble(retail);
            String auxStr = String.valueOf(aux);
            int ent = Integer.parseInt(auxStr.split("\\.")[0]);
            String dec = auxStr.split("\\.")[1];
            if(dec.equals("0")){
                retail = ""+ent;
            }
            else{
                retail = ""+ent+"."+dec;
            }
            this.retail = retail;
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            this.categoria = jo.getString("categoria");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.pagada = jo.getBoolean(Tags.PAGADA);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Eco points stay the raw string from the JSON with no numeric parsing, unlike the two
            // price fields above.
            this.eco_points_needed = jo.getString("eco_puntos");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Both dates are stored as raw strings; nothing here parses or compares them.
            this.start_date = jo.getString(Tags.FECHA_INICIO);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.end_date = jo.getString(Tags.FECHA_FIN);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.mostrar_pvp = jo.getBoolean(Tags.MOSTRAR_PVP);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.activo = jo.getBoolean(Tags.ACTIVO);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.comprar_directamente = jo.getBoolean(Tags.COMPRAR_DIRECTAMENTE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Only the initial value; setComprar_ahora can change it later.
            this.comprar_ahora = jo.getBoolean(Tags.COMPRAR_AHORA);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.hasta_fin_de_existencias = jo.getBoolean(Tags.FINEXISTENCIAS);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.devolucion_posible = jo.getBoolean(Tags.DEVOLUCION_POSIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after the earlier "pk" assignment. If this key is absent, the caught exception
        // leaves that fallback in place; for example, {"pk":"7"} gives getPkMyOffer() "7".
        try {
            this.pk_my_offer = jo.getString(Tags.PK_MIOFERTA);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // If the key is missing, the exception skips both branches and the field stays null
            // rather than "".
            String video = jo.getString(Tags.VIDEOLOWERCASE);
            if(video != null && video != ""){
                this.video = video;
            }
            else{
                this.video = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // When the key is missing or not a boolean, the field keeps its default of false.
            Boolean online = jo.getBoolean(Tags.ONLINE);
            if(online != null){
                this.online = online;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Unlike the offer image, the icon is returned without the Tags.MEDIA prefix.
            this.icon = jo.getString(Tags.ICON);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.show_form = jo.getBoolean(Tags.MOSTRAR_FORMULARIO);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The form content is kept as a raw string; show_form above is read separately and is
            // not tied to whether this key exists.
            this.form = jo.getString(Tags.FORMULARIO);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.facebook = jo.getString(Tags.FACEBOOK);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.twitter = jo.getString(Tags.TWITTER);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.instagram = jo.getString(Tags.INSTAGRAM);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //****************
    // PARCELABLE
    //****************
    protected Offer(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them. Adding, removing or
        // reordering a field in one method without the other shifts every later value into the
        // wrong field. Each boolean comes back from a single byte, where non-zero means true.
        pk = in.readString();
        pk_my_offer = in.readString();
        company = in.readString();
        company_pk = in.readString();
        company_phone = in.readString();
        img_offer = in.readString();
        short_description = in.readString();
        long_description = in.readString();
        url_canjeo = in.readString();
        pvp_descuento = in.readString();
        retail = in.readString();
        categoria = in.readString();
        eco_points_needed = in.readString();
        start_date = in.readString();
        end_date = in.readString();
        visits = in.readString();
        video = in.readString();
        icon = in.readString();
        id_online = in.readString();
        // stock sits between activo and pagada, inside the run of byte flags, and must keep that
        // position in both methods.
        activo = in.readByte() != 0;
        stock = in.readString();
        pagada = in.readByte() != 0;
        comprar_directamente = in.readByte() != 0;
        mostrar_pvp = in.readByte() != 0;
        devolucion_posible = in.readByte() != 0;
        ilimitada_por_usuario = in.readByte() != 0;
        hasta_fin_de_existencias = in.readByte() != 0;
        acumulable = in.readByte() != 0;
        online = in.readByte() != 0;
        show_form = in.readByte() != 0;
        comprar_ahora = in.readByte() != 0;
        form = in.readString();
        facebook = in.readString();
        twitter = in.readString();
        instagram = in.readString();
    }

    /**
     * Android looks up this public static field by name to rebuild Offers, and arrays of them,
     * from a parcel; createFromParcel delegates to the parcel constructor.
     */
    public static final Creator<Offer> CREATOR = new Creator<Offer>() {
        @Override
        public Offer createFromParcel(Parcel in) {
            return new Offer(in);
        }

        @Override
        public Offer[] newArray(int size) {
            return new Offer[size];
        }
    };

    public String getPk(){
        return this.pk;
    }

    public String getPkMyOffer(){
        return this.pk_my_offer;
    }

    public String getCompany(){
        return this.company;
    }

    public String getBusinessPk(){
        return this.company_pk;
    }

    public String getBusinessPhone(){
        return this.company_phone;
    }

    public String getImgOffer(){
        // The result is never null: with img_offer "a.jpg" it is Tags.MEDIA followed by "a.jpg",
        // and an unread path gives the prefix followed by "null".
        return Tags.MEDIA+this.img_offer;
    }

    public String getShortDescription(){
        return this.short_description;
    }

    public String getLongDescription(){
        return this.long_description;
    }

    public String getUrlCanjeo(){
        return this.url_canjeo;
    }

    /**
     * Holds the value after the normalisation in the constructor, for example "15" for "15.0", or
     * null when the key was missing or not numeric.
     */
    public String getPVPDescuento(){
        return this.pvp_descuento;
    }

    public String getRetail(){
        return this.retail;
    }

    public String getCategoria(){
        return this.categoria;
    }

    public String getEcoPointsNeeded(){
        return this.eco_points_needed;
    }

    public String getStartDate(){
        return this.start_date;
    }

    public String getEndDate(){
        return this.end_date;
    }

    public String getVisits(){
        return this.visits;
    }

    public String getVideo(){
        return this.video;
    }

    public String getIcon(){
        return this.icon;
    }

    public String getIdOnline(){
        return this.id_online;
    }

    public boolean isActivo(){
        return this.activo;
    }

    public String getStock(){
        return this.stock;
    }

    public boolean isPagada(){
        return this.pagada;
    }

    public boolean isComprarDirectamente(){
        return this.comprar_directamente;
    }

    public boolean isShowPVP(){
        return this.mostrar_pvp;
    }

    public boolean isDevolucionPosible(){
        return this.devolucion_posible;
    }

    public boolean isIlimitadaPorUsuario(){
        return this.ilimitada_por_usuario;
    }

    public boolean isHastaFinDeExistencias(){
        return this.hasta_fin_de_existencias;
    }

    public boolean isAcumulable(){
        return this.acumulable;
    }

    public boolean isOnline(){
        return this.online;
    }

    public boolean isShowForm(){
        return this.show_form;
    }

    public boolean isComprar_ahora(){
        return this.comprar_ahora;
    }

    /**
     * The only mutator in the class. writeToParcel includes the new value, so the change survives
     * passing the Offer through a parcel.
     */
    public void setComprar_ahora(boolean comprarAhora) {
        this.comprar_ahora = comprarAhora;
    }

    public String getForm(){
        return this.form;
    }

    public String getFacebook(){
        return this.facebook;
    }

    public String getInstagram(){
        return this.instagram;
    }

    public String getTwitter(){
        return this.twitter;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes every field except jsonInicial, in the order the parcel constructor reads them,
        // with each flag as a 1 or 0 byte; the flags argument i is not used.
        parcel.writeString(pk);
        parcel.writeString(pk_my_offer);
        parcel.writeString(company);
        parcel.writeString(company_pk);
        parcel.writeString(company_phone);
        parcel.writeString(img_offer);
        parcel.writeString(short_description);
        parcel.writeString(long_description);
        parcel.writeString(url_canjeo);
        parcel.writeString(pvp_descuento);
        parcel.writeString(retail);
        parcel.writeString(categoria);
        parcel.writeString(eco_points_needed);
        parcel.writeString(start_date);
        parcel.writeString(end_date);
        parcel.writeString(visits);
        parcel.writeString(video);
        parcel.writeString(icon);
        parcel.writeString(id_online);
        parcel.writeByte((byte) (activo ? 1 : 0));
        parcel.writeString(stock);
        parcel.writeByte((byte) (pagada ? 1 : 0));
        parcel.writeByte((byte) (comprar_directamente ? 1 : 0));
        parcel.writeByte((byte) (mostrar_pvp ? 1 : 0));
        parcel.writeByte((byte) (devolucion_posible ? 1 : 0));
        parcel.writeByte((byte) (ilimitada_por_usuario ? 1 : 0));
        parcel.writeByte((byte) (hasta_fin_de_existencias ? 1 : 0));
        parcel.writeByte((byte) (acumulable ? 1 : 0));
        parcel.writeByte((byte) (online ? 1 : 0));
        parcel.writeByte((byte) (show_form ? 1 : 0));
        parcel.writeByte((byte) (comprar_ahora ? 1 : 0));
        parcel.writeString(form);
        parcel.writeString(facebook);
        parcel.writeString(twitter);
        parcel.writeString(instagram);
    }
    //****************
    // FIN PARCELABLE
    //****************
}

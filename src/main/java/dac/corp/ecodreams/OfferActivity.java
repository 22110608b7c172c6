/*
 * Displays a single offer and lets the user act on it. onCreate reads the extras and either draws
 * the parcelled offer at once or fetches it by key through getOffer. setLayoutOffer then fills the
 * views, chooses the button's role and asks OffersRequests for related offers. addRelatedOffer and
 * updateRelatedOffers are the public entry points that fill the related slider. Redeeming passes
 * through a confirmation in dialogRedemption and, when needed, a form in dialogForm, while the
 * own-offer path fetches a code and draws it as a QR in showQR.
 */
package dac.corp.ecodreams;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import dac.corp.ecodreams.Adapters.SliderAdapterOffers;
import dac.corp.ecodreams.Models.Offer;
import dac.corp.ecodreams.Requests.ApiUtils;
import dac.corp.ecodreams.Requests.OffersRequests;
import dac.corp.ecodreams.Requests.OffersService;
import dac.corp.ecodreams.Requests.RetrofitClient;
import dac.corp.ecodreams.Utilities.DialogX;
import dac.corp.ecodreams.Utilities.Functions;
import dac.corp.ecodreams.Utilities.Preferences;
import dac.corp.ecodreams.Utilities.Tags;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one offer passed in the extra "oferta" (or, without it, loaded by the Tags.PK_MIOFERTA
 * and "pk" extras) with its related offers. The button redeems it with ecosegundos, or, for the
 * user's own offer ("mi_oferta", or Tags.PK_OFERTA "ofertapropias"), shows its code as a QR.
 */
public class OfferActivity extends AppCompatActivity {

    private Button bt_get_offer;
    private ImageView iv_offer;
    private TextView tv_business, tv_ecosegundos, tv_title_offer, tv_offer_date, tv_offer_eco_points,
            tv_offer_price, tv_retail, tv_offer_percentage, tv_offer_description, tv_related_offers;
    private ViewPager vp_related_offers;
    /**
     * Null until the parcel or getOffer supplies it. Only the company link reads it before
     * setLayoutOffer, and that link checks for null.
     */
    private Offer offer;
    /** Set from the Tags.ON_BACK extra: the company link goes back to the company screen. */
    private boolean back_to_business = false;
    /**
     * Decides in setLayoutOffer whether the button shows the QR or redeems the offer.
     */
    private boolean my_offer = false;
    /**
     * Filled through addRelatedOffer. Adding alone does not refresh the pager; updateRelatedOffers
     * does.
     */
    private ArrayList<Offer> list_related_offers = new ArrayList<>();
    private SliderAdapterOffers sliderAdapterOffers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The Up button shows a close icon and calls onBackPressed, so it behaves like Back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        bt_get_offer = findViewById(R.id.bt_get_offer);
        iv_offer = findViewById(R.id.iv_offer);
        tv_business = findViewById(R.id.tv_business);
        tv_ecosegundos = findViewById(R.id.tv_ecosegundos);
        tv_title_offer = findViewById(R.id.tv_title_offer);
        tv_offer_date = findViewById(R.id.tv_offer_date);
        tv_offer_eco_points = findViewById(R.id.tv_offer_eco_points);
        tv_offer_price = findViewById(R.id.tv_offer_price);
        tv_retail = findViewById(R.id.tv_retail);
        tv_offer_percentage = findViewById(R.id.tv_offer_percentage);
        tv_offer_description = findViewById(R.id.tv_offer_description);
        tv_related_offers = findViewById(R.id.tv_related_offers);
        vp_related_offers = findViewById(R.id.vp_related_offers);

        sliderAdapterOffers = new SliderAdapterOffers(this, list_related_offers);
        vp_related_offers.setAdapter(sliderAdapterOffers);

        Intent intent = getIntent();
        // getParcelableExtra gives null when this extra is missing, which sends onCreate to
        // getOffer below.
        offer = intent.getParcelableExtra("oferta");
        back_to_business = intent.getBooleanExtra(Tags.ON_BACK, false);
        // Calling equals on the literal copes with a missing string extra, which simply yields
        // false.
        my_offer = intent.getBooleanExtra("mi_oferta", false) || "ofertapropias".equals(intent.getStringExtra(Tags.PK_OFERTA));

        // The balance shown comes from stored preferences, and the redeem button compares against
        // the same stored value.
        tv_ecosegundos.setText(Functions.numberToEcosegundos(Preferences.getEcopuntos()));
        // Hidden until the offer is known.
        bt_get_offer.setVisibility(View.GONE);

        // Registered before the offer is known. With no offer yet, a click does nothing unless the
        // Tags.ON_BACK extra was set.
        tv_business.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (back_to_business) {
                    onBackPressed();
                } else if (offer != null) {
                    Intent intent = new Intent(OfferActivity.this, CompanyActivity.class);
                    intent.putExtra(Tags.COMPANY_PK, offer.getBusinessPk());
                    startActivity(intent);
                }
            }
        });

        // A parcelled offer is drawn immediately. Otherwise both keys are sent, and the screen
        // waits for the reply with the button hidden.
        if (offer != null) {
            setLayoutOffer();
        } else {
            getOffer(intent.getStringExtra(Tags.PK_MIOFERTA), intent.getStringExtra("pk"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Functions.setDecorView(this);
    }

    /*
    * Pide la oferta al servidor cuando solo llegan sus claves (desde una notificacion).
    * */
    private void getOffer(String pk_my_offer, String pk) {
        // getStringExtra gives null for a missing extra, and that value is passed on as it is.
        Call<String> call = RetrofitClient.getClient().create(OffersService.class)
                .getOferta(ApiUtils.getAuthenticationWhith(Tags.PK_MIOFERTA, pk_my_offer, Tags.PK, pk));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // A missing body fails parsing. On a non-ok result the offer stays null, so
                    // the button never appears.
                    JSONObject json = new JSONObject(String.valueOf(response.body()));
                    if (json.getString("result").contains("ok")) {
                        offer = new Offer(json.getJSONObject(Tags.OFERTA));
                        setLayoutOffer();
                    } else {
                        Toast.makeText(Ecodreams.getContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ApiUtils.ErrorResponse(t);
            }
        });
    }

    private void setLayoutOffer() {
        Glide.with(this).load(offer.getImgOffer()).error(R.drawable.logo_ecosegundos).into(iv_offer);
        tv_business.setText(offer.getCompany());
        tv_title_offer.setText(offer.getShortDescription());
        tv_offer_date.setText(Functions.formatEndDate(offer.getEndDate()));
        // The needed amount arrives as text and goes through Integer.parseInt, so it has to be a
        // whole number.
        tv_offer_eco_points.setText(Functions.numberToEcosegundos(Integer.parseInt(offer.getEcoPointsNeeded())));
        tv_offer_description.setText(offer.getLongDescription());

        // As in FlashOfferActivity: equal prices show the offer as free.
        if (!offer.isShowPVP()) {
            tv_offer_price.setVisibility(View.GONE);
            tv_retail.setVisibility(View.GONE);
            tv_offer_percentage.setVisibility(View.GONE);
        } else if (offer.getRetail().compareTo(offer.getPVPDescuento()) != 0) {
            tv_offer_price.setText(offer.getPVPDescuento() + "€");
            tv_retail.setText(offer.getRetail() + "€");
            tv_retail.setPaintFlags(tv_retail.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tv_offer_percentage.setText(Functions.getPercentajeDiscount(Double.parseDouble(offer.getRetail()), Double.parseDouble(offer.getPVPDescuento())));
        } else {
            tv_offer_price.setText(getResources().getString(R.string.free));
            tv_retail.setVisibility(View.GONE);
            tv_offer_percentage.setVisibility(View.GONE);
        }

        // Shown only here, so the listener set below always has an offer to read.
        bt_get_offer.setVisibility(View.VISIBLE);
        if (my_offer) {
            bt_get_offer.setText(getResources().getString(R.string.show_qr));
            bt_get_offer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showQR();
                }
            });
            // Just redeemed: its code is shown straight away.
            if (getIntent().getBooleanExtra("comprada", false)) {
                showQR();
            }
        } else {
            bt_get_offer.setText(getResources().getString(R.string.redeem));
            bt_get_offer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For example, 300 stored against 250 needed opens the confirmation, while 200
                    // stored shows the not-enough toast.
                    if (Preferences.getEcopuntos() >= Integer.parseInt(offer.getEcoPointsNeeded())) {
                        dialogRedemption();
                    } else {
                        Toast.makeText(Ecodreams.getContext(), R.string.not_enough_ecosegundos, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        // Related offers are requested by the offer's key each time the layout is drawn.
        OffersRequests.getOfferDetail(this, offer.getPk());
    }

    /*
    * Pide confirmar el canjeo; si la oferta lleva formulario se envia antes de canjearla.
    * */
    private void dialogRedemption() {
        final DialogX dialog = new DialogX(this, R.layout.dialog_message_title);
        dialog.dialogMessageWithTitle(getResources().getString(R.string.redeem_offer), getResources().getString(R.string.redeem), getResources().getString(R.string.title_redeem_offer), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sendForm is given the offer key and the needed amount as well as the form body.
                if (offer.isShowForm()) {
                    dialogForm();
                } else {
                    // Given back by enableBtGetOffer when the reply arrives.
                    bt_get_offer.setEnabled(false);
                    OffersRequests.redeemOffer(OfferActivity.this, offer.getPk(), offer.getEcoPointsNeeded());
                }
                // The confirmation closes in both branches; the form dialog, when there is one,
                // has already been opened.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /*
    * Muestra el formulario de la oferta y envia la respuesta del usuario antes de canjearla.
    * */
    private void dialogForm() {
        final DialogX dialog = new DialogX(this, R.layout.dialog_data_edit);
        // The form text serves both as the field label passed to dialogDataEdit and as the dialog
        // title, and the accept button is relabelled to send.
        dialog.dialogDataEdit(offer.getForm(), "", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user's answer goes under Tags.FORMULARIO, next to the offer key under
                // Tags.PK_OFERTA.
                OffersRequests.sendForm(OfferActivity.this, ApiUtils.getAuthenticationWhith(Tags.PK_OFERTA, offer.getPk(), Tags.FORMULARIO, dialog.getStringEditText(R.id.et_edit_field)), offer.getPk(), offer.getEcoPointsNeeded());
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setTitle(offer.getForm());
        dialog.setAcceptText(getResources().getString(R.string.send));
    }

    /*
    * Dialog con el codigo de la oferta propia como QR.
    * */
    private void showQR() {
        // A plain Dialog without a title bar. Its progress bar stays visible until a code arrives.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_qr);
        final TextView tv_error = dialog.findViewById(R.id.tv_error_qr);
        final TextView tv_code = dialog.findViewById(R.id.et_code);
        final ProgressBar progressBar = dialog.findViewById(R.id.progressBar2);
        final ImageView img_qr = dialog.findViewById(R.id.img_qr);
        Button bt_close = dialog.findViewById(R.id.bt_close_dialog);

        // Sends the user's own offer key from getPkMyOffer, with oferta_flash set to false.
        Call<String> call = RetrofitClient.getClient().create(OffersService.class)
                .getCodigo(ApiUtils.getAuthenticationWhith(Tags.PK_OFERTA, offer.getPkMyOffer(), "oferta_flash", false));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject json = new JSONObject(String.valueOf(response.body()));
                    // On a non-ok result the progress bar keeps spinning and nothing else is
                    // shown.
                    if (json.getString("result").contains("ok")) {
                        String code = json.getString("micodigo");
                        progressBar.setVisibility(View.GONE);
                        // The server can answer "ok" while the code is a text saying that no code
                        // could be generated. That text is matched here and shows the error view
                        // instead of a QR.
                        if (code.contains("no se ha podido generar el codigo")) {
                            tv_error.setVisibility(View.VISIBLE);
                        } else {
                            // Encodes the code into a 500 by 500 matrix and copies it cell by
                            // cell, with true cells black and false cells white, row by row at y *
                            // width + x. For example, with a width of 500, cell (3, 2) lands at
                            // index 1003.
                            BitMatrix bitMatrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 500, 500);
                            int width = bitMatrix.getWidth();
                            int height = bitMatrix.getHeight();
                            int[] pixels = new int[width * height];
                            for (int y = 0; y < height; y++) {
                                for (int x = 0; x < width; x++) {
                                    pixels[y * width + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                                }
                            }
                            // RGB_565 holds pure black and white exactly, at two bytes per pixel.
                            img_qr.setImageBitmap(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.RGB_565));
                            img_qr.setVisibility(View.VISIBLE);
                            tv_code.setText(code);
                            tv_code.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException | WriterException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ApiUtils.ErrorResponse(t);
            }
        });

        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // Stretches the window to full width and makes its background transparent, so the drawn
        // background of dialog_qr is what appears, centred on screen.
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * Public so that code outside this activity can re-enable the redeem button after a reply.
     */
    public void enableBtGetOffer() {
        bt_get_offer.setEnabled(true);
    }

    /** false empties and hides the related offers, true shows what was added since. */
    public void updateRelatedOffers(boolean visible) {
        // Call this after the addRelatedOffer calls, so the adapter is notified once for the whole
        // batch.
        if (!visible) {
            list_related_offers.clear();
        }
        sliderAdapterOffers.notifyDataSetChanged();
        tv_related_offers.setVisibility(visible ? View.VISIBLE : View.GONE);
        vp_related_offers.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void addRelatedOffer(Offer offer) {
        // Only appends, and keeps duplicates. The pager is not notified until updateRelatedOffers
        // runs.
        list_related_offers.add(offer);
    }
}

/*
 * Camera frames flow from CameraSource into BarcodeDetector. The first frame holding any code
 * stores its raw text in value and then switches to the UI thread to show a progress dialog and
 * call checkCode. checkCode sends whatever request() builds and parses the String body. It then
 * routes to showReply or showError depending on whether the result field contains Tags.OK.
 * Subclasses override titleText, request, showReply and showError, and these hooks read value only
 * after a code has set it. The base hooks end in dialogScanner, whose close button finishes the
 * activity.
 */
package dac.corp.ecodreams;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import dac.corp.ecodreams.Requests.ApiUtils;
import dac.corp.ecodreams.Requests.ScannerService;
import dac.corp.ecodreams.Requests.RetrofitClient;
import dac.corp.ecodreams.Utilities.Functions;
import dac.corp.ecodreams.Utilities.Tags;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Admin scanner: reads the code of a customer's offer (the one obtener_codigo gave) and has the
 * server check it and mark it used, showing the result. ScannerOffertPrevisualizerActivitiy and
 * ScanGameActivity reuse it with their own request and replies.
 */
public class ScannerAdminActivity extends AppCompatActivity {

    SurfaceView cameraPreview;
    TextView tv_title_scan;
    ImageButton bt_cross;
    BarcodeDetector barcodeDetector;
    CameraSource cameraSource;
    /**
     * Request code passed along with the camera permission prompt.
     */
    final int RequestCameraPermissionID = 1001;
    /** Set to false on the first code read, so each screen sends one code. */
    boolean seguir = true;
    /**
     * Holds "0" until a code is read. request() sends whatever this holds.
     */
    String value = "0";
    /**
     * Created for each scan on the UI thread and cancelled in both Retrofit callbacks.
     */
    private ProgressDialog progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_game);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        tv_title_scan = findViewById(R.id.tv_title_scan);
        cameraPreview = findViewById(R.id.surfaceView);
        bt_cross = findViewById(R.id.bt_cross);
        // titleText is called here, so a subclass override decides the heading before the screen
        // shows.
        tv_title_scan.setText(titleText());
        bt_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Runs after the views are found because it registers a callback on cameraPreview's
        // holder.
        iniciarBarcodeDetector();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the full-screen flags each time the screen returns to the front.
        Functions.setDecorView(this);
    }

    private void iniciarBarcodeDetector() {
        // ALL_FORMATS lets the same screen read offer codes and product barcodes for the
        // subclasses.
        barcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.ALL_FORMATS).build();
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> codes = detections.getDetectedItems();
                // Frames without codes are skipped, and after the first read seguir blocks any
                // later frames.
                if (seguir && codes.size() != 0) {
                    seguir = false;
                    // When one frame holds several codes, only the first one is used.
                    value = codes.valueAt(0).rawValue;
                    // The detector calls back off the main thread, and dialogs and Retrofit setup
                    // belong on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress = new ProgressDialog(ScannerAdminActivity.this);
                            progress.setMessage("Comprobando...");
                            // Not cancelable, so the spinner stays up until a callback cancels it.
                            progress.setCancelable(false);
                            progress.show();
                            checkCode();
                        }
                    });
                }
            }
        });
        cameraSource = new CameraSource.Builder(this, barcodeDetector).setAutoFocusEnabled(true).build();
        cameraPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // The camera starts only once the surface exists and permission is granted.
                // Otherwise it only asks for permission and does not start the camera in this
                // callback.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ScannerAdminActivity.this, new String[]{android.Manifest.permission.CAMERA}, RequestCameraPermissionID);
                } else {
                    try {
                        cameraSource.start(cameraPreview.getHolder());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Stops the camera when the surface goes away. surfaceCreated starts it again when
                // the surface comes back.
                cameraSource.stop();
            }
        });
    }

    String titleText() {
        return "Escanea el código de la oferta del cliente";
    }

    /** The call for the code read: checks it and marks it used. */
    Call<String> request() {
        return RetrofitClient.getClient().create(ScannerService.class).changeOfferkQr(ApiUtils.getAuthenticationWhith(Tags.CODE, value));
    }

    /** What a good reply shows. */
    void showReply(JSONObject json) throws JSONException {
        JSONObject offer = json.getJSONObject(Tags.OFERTA);
        dialogScanner(json.getString(Tags.MESSAGE), offer.getString(Tags.DESCRIPCION_CORTA) + "\nCliente: " + offer.getString(Tags.USER));
    }

    /** What a refused code shows. */
    void showError(JSONObject json) throws JSONException {
        dialogScanner(getString(R.string.an_error_has_ocurred), json.getString(Tags.MESSAGE));
    }

    private void checkCode() {
        Call<String> call = request();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // Cancelled before parsing, so the spinner goes away on every reply path.
                progress.cancel();
                try {
                    // A null body becomes the text "null", which JSONObject rejects with a
                    // JSONException.
                    JSONObject json = new JSONObject(String.valueOf(response.body()));
                    // Uses contains rather than equals, so any result text that includes Tags.OK
                    // counts as success.
                    if (json.getString(Tags.RESULT).contains(Tags.OK)) {
                        showReply(json);
                    } else {
                        showError(json);
                    }
                } catch (JSONException e) {
                    // A parse error or a missing field only prints here, so no dialog follows and
                    // seguir stays false.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                progress.cancel();
                ApiUtils.ErrorResponse(t);
                // The user sees both ErrorResponse's toast and this dialog. Closing the dialog
                // ends the screen.
                dialogScanner(getString(R.string.sometimes_went_wrong), getString(R.string.tray_later));
            }
        });
    }

    /** Result dialog; closing it ends the screen. */
    void dialogScanner(String title, String message) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_scanner);
        ((TextView) dialog.findViewById(R.id.tv_title_dialog_scanner)).setText(title);
        ((TextView) dialog.findViewById(R.id.tv_message_dialog_scanner)).setText(message);
        Button bt_close = dialog.findViewById(R.id.bt_close_dialog);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        Window window = dialog.getWindow();
        // Set after setContentView so the dialog spans the full width and wraps its height.
        window.setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // A transparent window lets the layout's own background shape show.
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setGravity(Gravity.CENTER);
        // Back cannot close it, so the only way out is the close button, which also finishes the
        // activity.
        dialog.setCancelable(false);
        dialog.show();
    }
}

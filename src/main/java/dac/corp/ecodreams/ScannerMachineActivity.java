/*
 * Runs a full-screen camera scanner that accepts the first EAN-13 or QR code it reads, sends that
 * code to the server and shows the reply in a dialog. The detector processor receives frames off
 * the main thread, stores the code in value and clears seguir, and then hands UI work to the main
 * thread through runOnUiThread. CheckQr or checkBarCode builds a JSON payload on a new thread and
 * enqueues a Retrofit call, and its callbacks cancel the shared progress dialog and open
 * dialogScanAgain. Closing that dialog finishes the activity, with RESULT_OK only after a
 * successful reply. Users for whom Preferences.getTipoUser() is true also get a button that opens
 * a dialog leading to two other activities.
 */
package dac.corp.ecodreams;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import dac.corp.ecodreams.Requests.ApiUtils;
import dac.corp.ecodreams.Requests.RetrofitClient;
import dac.corp.ecodreams.Requests.ScannerService;
import dac.corp.ecodreams.Utilities.Preferences;
import dac.corp.ecodreams.Utilities.Tags;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScannerMachineActivity extends AppCompatActivity {

    SurfaceView cameraPreview, scanner;
    TextView tv_title_scan;
    Button bt_admin_access;
    ImageButton bt_cross;
    BarcodeDetector barcodeDetector;
    CameraSource cameraSource;
    /**
     * Request code for the CAMERA permission, matched again in onRequestPermissionsResult.
     */
    final int RequestCameraPermissionID = 1001;
    String mensaje;
    boolean admin;
    /**
     * Gate for the detector callback. It is set to false when the first non-"0" EAN-13 or QR code
     * is read and is never set back to true here, so each activity instance submits at most one code.
     */
    boolean seguir = true;
    /**
     * "0" means nothing has been read yet. A code whose raw value is exactly "0", or whose format
     * is neither EAN-13 nor QR, is ignored and scanning continues.
     */
    String value = "0";
    /**
     * Filled one character at a time by checkBarCode, then only printed.
     */
    ArrayList<String> codigo = new ArrayList<String>();
    /**
     * Shown by the detector processor and cancelled by every network callback path, so it is
     * created before any response can arrive.
     */
    private ProgressDialog progress;
    private boolean isDoingTutorial;

    /**
     * The steps must run in this order: initializeUi sets cameraPreview, which
     * iniciarBarcodeDetector needs to attach its surface callback, and it sets admin, which the
     * check below reads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the presence of the extra is read, not its value.
        isDoingTutorial = getIntent().hasExtra("isDoingTutorial");
        setContentView(R.layout.activity_scan_game);
        // The window draws under the system bars and hides the status bar, so the preview surface
        // can cover the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initializeUi();
        iniciarBarcodeDetector();
        if (admin) {
            // The admin button is hidden by default and is shown only for admin users.
            bt_admin_access.setVisibility(View.VISIBLE);
        }
        bt_admin_access.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSelecScann(ScannerMachineActivity.this);
            }
        });
        bt_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Both scanner and cameraPreview point to the same SurfaceView, and the camera uses
     * cameraPreview.
     */
    private void initializeUi() {
        tv_title_scan = findViewById(R.id.tv_title_scan);
        // Read once when the activity is created, so a later change in Preferences has no effect
        // until the activity is recreated.
        admin = Preferences.getTipoUser();
        bt_admin_access = findViewById(R.id.bt_admin_access);
        scanner = findViewById(R.id.surfaceView);
        cameraPreview = findViewById(R.id.surfaceView);
        bt_cross = findViewById(R.id.bt_cross);
        mensaje = "";
        tv_title_scan.setText(getString(R.string.code_scaning));
    }

    /**
     * Runs the default back handling first. It then replaces the content view with the main layout
     * and connects its bottom navigation to the navigation host.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        loadStartFragment();
    }

    private void loadStartFragment() {
        setContentView(R.layout.activity_main);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupWithNavController(navView, navController);
    }

    /**
     * Sets up a detector that accepts every barcode format. It attaches a camera source to the
     * preview surface. The camera starts when the surface exists and the CAMERA permission is
     * granted, either already or through the request made then.
     */
    private void iniciarBarcodeDetector() {
        // The display size in pixels becomes the preview size requested from the camera source
        // below.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int width = size.x;
        final int height = size.y;
        barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();
        // Mobile Vision calls receiveDetections from its own worker thread for each processed
        // frame. For that reason the dialog is shown through runOnUiThread.
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> qrcodes = detections.getDetectedItems();
                // Only the first item of the detected set is examined, even when several codes are
                // in view.
                if (seguir && qrcodes.size() != 0) {
                    detections.getDetectedItems();
                    // While seguir is still true, value is overwritten by every detection,
                    // including the ones rejected below.
                    value = qrcodes.valueAt(0).rawValue;
                    if (!value.equals("0") && (qrcodes.valueAt(0).format == Barcode.EAN_13 || qrcodes.valueAt(0).format == Barcode.QR_CODE)) {
                        // Cleared before any UI or network work, so the frames that follow are
                        // ignored and only one request is sent.
                        seguir = false;
                        // runOnUiThread only calls run() of this Thread object on the main thread;
                        // no separate thread is started.
                        runOnUiThread(new Thread() {
                            public void run() {
                                super.run();
                                progress = new ProgressDialog(ScannerMachineActivity.this);
                                progress.setMessage("Comprobando...");
                                progress.setCancelable(false);
                                progress.show();
                            }
                        });
                        System.out.println("Leido");
                        // The format picks the payload: EAN-13 codes are split into single
                        // characters, and QR codes are sent whole under "codigoqr".
                        if (qrcodes.valueAt(0).format == Barcode.EAN_13) {
                            checkBarCode();
                        } else if (qrcodes.valueAt(0).format == Barcode.QR_CODE) {
                            CheckQr();
                        }
                    }
                }
            }
        });
        // Autofocus is enabled so close barcodes come into focus without user action.
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(height, width)
                .setAutoFocusEnabled(true)
                .build();
        cameraPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // If the permission is missing, it is requested and the camera starts in
                // onRequestPermissionsResult once granted.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(),
                        android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ScannerMachineActivity.this,
                            new String[]{android.Manifest.permission.CAMERA},
                            RequestCameraPermissionID);
                    System.out.println("PERMISOS");
                } else {
                    try {
                        System.out.println("INICIAR CAMARA");
                        cameraSource.start(cameraPreview.getHolder());
                    } catch (IOException e) {
                        System.out.println("FALLO AL INICIAR CAMARA");
                        e.printStackTrace();
                    }
                }
            }

            // Size or format changes do not restart the camera.
            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Stops the camera when the surface goes away. If the surface is created again,
                // surfaceCreated starts the camera again.
                cameraSource.stop();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Other request codes and denied results are ignored, so without the permission the
        // preview stays blank and nothing is scanned.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera asked for in surfaceCreated starts once the user grants it.
        if (requestCode == RequestCameraPermissionID && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                cameraSource.start(cameraPreview.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the camera source also releases the barcode detector.
        cameraSource.release();
    }

    /**
     * Sends the scanned QR text with the stored user id and token. It uses the same ScannerService
     * method as checkBarCode, with a different payload. The worker thread ends after enqueue, and
     * Retrofit delivers onResponse or onFailure later.
     */
    private void CheckQr() {
        Thread thread = new Thread() {
            public void run() {
                super.run();
                System.out.println("CheckQr");
                JSONObject data = new JSONObject();
                try {
                    data.put("usuario_id", Preferences.getID());
                    data.put("token", Preferences.getToken());
                    // The whole raw QR value goes under one key.
                    data.put("codigoqr", value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ScannerService mPostServege;
                mPostServege = RetrofitClient.getClient().create(ScannerService.class);
                Call<String> call = mPostServege.checkBarCode(data);
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                        System.out.println("ONRESPONSE");
                        try {
                            // If response.body() is null or not JSON, the catch below runs. That
                            // catch cancels the progress dialog and shows the generic error dialog.
                            JSONObject json = new JSONObject(String.valueOf(response.body()));
                            // A missing "result" field throws JSONException and leads to the
                            // generic error dialog. Any result that contains "ok" anywhere in it
                            // counts as success.
                            final String result = json.getString("result");
                            System.out.println("RESPUESTA JSON" + json);
                            if (result.contains("ok")) {
                                runOnUiThread(new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progress.cancel();
                                        // If the reply has no points field, the value stays 0 and
                                        // the message shows "00:00:00".
                                        int points = 0;
                                        int horas = 0, minutos = 0, segundos = 0;
                                        try {
                                            points = json.getInt(Tags.POINTS);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Points are shown as h:m:s. For example, 45 gives
                                        // 00:00:45, and 75 gives minutos 1 and segundos 15, so
                                        // 00:01:15.
                                        if (points <= 59) {
                                            segundos = points;
                                        }
                                        if (points > 59) {
                                            minutos = points / 60;
                                            segundos = points - (minutos * 60);
                                        }
                                        // When the value is one hour or more, this block replaces
                                        // the minutes and seconds computed in the block above.
                                        if (points >= 3600) {
                                            // For example, 3725 gives horas 3725/3600 = 1, minutos
                                            // (3725 % 3600)/60 = 2 and segundos 125 % 60 = 5,
                                            // shown as "01:02:05".
                                            horas = points / 3600;
                                            minutos = ((points % 3600) / 60);
                                            segundos = (points % 3600) % 60;
                                        }
                                        String ecoh = horas + "";
                                        String ecom = minutos + "";
                                        String ecos = segundos + "";
                                        // Each part is left-padded to two digits. Values of 100 or
                                        // more hours keep all their digits, for example 360000
                                        // shows as "100:00:00".
                                        if (ecoh.length() < 2) {
                                            ecoh = "0" + ecoh;
                                        }
                                        if (ecom.length() < 2) {
                                            ecom = "0" + ecom;
                                        }
                                        if (ecos.length() < 2) {
                                            ecos = "0" + ecos;
                                        }

                                        String ecosegundos = ecoh + ":" + ecom + ":" + ecos;

                                        String mensaje = getString(R.string.message_dialog_scanner_1) + " " + ecosegundos + " " + getString(R.string.points);
                                        // This title is the congratulations string, so closing the
                                        // dialog sets RESULT_OK.
                                        dialogScanAgain(ScannerMachineActivity.this, getString(R.string.congratulations), mensaje);

                                    }
                                }));
                            } else {
                                // This read happens before the UI hand-off. If "message" is
                                // missing, the JSONException goes to the outer catch and the
                                // generic error dialog is shown.
                                System.out.println("Mensaje comprobar Qr: " + json.getString("message"));
                                runOnUiThread(new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progress.cancel();
                                        try {
                                            // The error title is not the congratulations string,
                                            // so closing this dialog finishes the activity without
                                            // setting RESULT_OK.
                                            dialogScanAgain(ScannerMachineActivity.this, getString(R.string.an_error_has_ocurred), json.getString("message"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }));
                            }
                        } catch (JSONException e) {
                            // A reply that cannot be read ends like a network failure. The
                            // callback already runs on the main thread.
                            e.printStackTrace();
                            progress.cancel();
                            dialogScanAgain(ScannerMachineActivity.this, getString(R.string.sometimes_went_wrong), getString(R.string.tray_later));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                        // The throwable goes to ApiUtils.ErrorResponse before the generic dialog
                        // is shown on the main thread.
                        ApiUtils.ErrorResponse(t);
                        runOnUiThread(new Thread() {
                            public void run() {
                                super.run();
                                progress.cancel();
                                dialogScanAgain(ScannerMachineActivity.this, getString(R.string.sometimes_went_wrong), getString(R.string.tray_later));
                            }
                        });
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Sends an EAN-13 code to the server. Each digit goes under its own key c1 to cN, and the full
     * string goes under Tags.CODE, together with the user id and token. A 13-digit value such as
     * "1234567890123" becomes c1="1" through c13="3". As in CheckQr, the worker thread only builds
     * the payload and enqueues the call.
     */
    private void checkBarCode() {
        Thread thread = new Thread() {
            public void run() {
                super.run();
                System.out.println("CheckBarcode");
                JSONObject data = new JSONObject();
                for (int i = 0; i < value.length(); i++) {
                    try {
                        // Keys are numbered from 1, so character index i goes under "c" + (i + 1).
                        data.put("c" + (i + 1), value.substring(i, i + 1));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println("VALOR " + value);
                    String substring_value = value.substring(i, i + 1);
                    // Each character is appended to the activity-wide list. Nothing in this class
                    // clears the list.
                    codigo.add(substring_value);
                }
                System.out.println("Codigo: " + codigo);
                System.out.println("CODIGOS: " + data.toString());
                try {
                    data.put("usuario_id", Preferences.getID());
                    data.put("token", Preferences.getToken());
                    // The full code is sent as well as the single-character keys.
                    data.put(Tags.CODE, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ScannerService mPostServege;
                mPostServege = RetrofitClient.getClient().create(ScannerService.class);
                Call<String> call = mPostServege.checkBarCode(data);
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                        System.out.println("ONRESPONSE");
                        try {
                            JSONObject json = new JSONObject(String.valueOf(response.body()));
                            final String result = json.getString("result");
                            System.out.println("RESPUESTA JSON" + json);
                            // As in CheckQr, a success reply is matched by a substring test on
                            // result, and the reply fields are read on the main thread.
                            if (result.contains("ok")) {
                                runOnUiThread(new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progress.cancel();
                                        int points = 0;
                                        int horas = 0, minutos = 0, segundos = 0;
                                        try {
                                            points = json.getInt(Tags.POINTS);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // This is the same conversion as in CheckQr. For example,
                                        // 59 shows as 00:00:59, 60 as 00:01:00 and 3600 as
                                        // 01:00:00.
                                        if (points <= 59) {
                                            segundos = points;
                                        }
                                        if (points > 59) {
                                            minutos = points / 60;
                                            segundos = points - (minutos * 60);
                                        }
                                        if (points >= 3600) {
                                            horas = points / 3600;
                                            minutos = ((points % 3600) / 60);
                                            segundos = (points % 3600) % 60;
                                        }
                                        String ecoh = horas + "";
                                        String ecom = minutos + "";
                                        String ecos = segundos + "";
                                        if (ecoh.length() < 2) {
                                            ecoh = "0" + ecoh;
                                        }
                                        if (ecom.length() < 2) {
                                            ecom = "0" + ecom;
                                        }
                                        if (ecos.length() < 2) {
                                            ecos = "0" + ecos;
                                        }

                                        String ecosegundos = ecoh + ":" + ecom + ":" + ecos;

                                        String mensaje = getString(R.string.message_dialog_scanner_1) + " " + ecosegundos + " " + getString(R.string.points);
                                        dialogScanAgain(ScannerMachineActivity.this, getString(R.string.congratulations), mensaje);

                                    }
                                }));
                            } else {
                                // Unlike CheckQr, "message" is read only inside this runnable. If
                                // it is missing, the inner catch logs it after the progress dialog
                                // is cancelled, no dialog is shown, and scanning stays stopped
                                // because seguir is false.
                                runOnUiThread(new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progress.cancel();
                                        try {
                                            dialogScanAgain(ScannerMachineActivity.this, getString(R.string.an_error_has_ocurred), json.getString("message"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }));
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON, or that has no "result" field, ends here.
                            // The progress dialog is cancelled and the generic error dialog follows.
                            e.printStackTrace();
                            progress.cancel();
                            dialogScanAgain(ScannerMachineActivity.this, getString(R.string.sometimes_went_wrong), getString(R.string.tray_later));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                        // A transport failure, such as no network or a timeout, gets the same
                        // generic dialog as a reply that cannot be read.
                        ApiUtils.ErrorResponse(t);
                        runOnUiThread(new Thread() {
                            public void run() {
                                super.run();
                                progress.cancel();
                                dialogScanAgain(ScannerMachineActivity.this, getString(R.string.sometimes_went_wrong), getString(R.string.tray_later));
                            }
                        });
                    }
                });
            }
        };
        thread.start();
    }

    //Dialogo de seleccion para administrador
    public void dialogSelecScann(Context context) {
        // Shows a dialog with no title. One button opens ScannerAdminActivity and another opens
        // ScannerOffertPrevisualizerActivitiy. The dialog closes only through bt_close, because it
        // is set as not cancelable.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_select_scan, null, false);
        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setContentView(view);
        Button bt_charge = view.findViewById(R.id.bt_charge_scan);
        Button bt_preview = view.findViewById(R.id.bt_preview_scan);

        ImageView bt_close = view.findViewById(R.id.bt_close);
        TextView tv_message = view.findViewById(R.id.tv_message);
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.dialog_selec_title));
        tv_message.setText(getString(R.string.dialog_selec_message));
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        // Starts the admin activity on top of this one. This handler does not close the dialog.
        bt_charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ScannerMachineActivity.this, ScannerAdminActivity.class);
                startActivity(intent);
            }
        });
        bt_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ScannerMachineActivity.this, ScannerOffertPrevisualizerActivitiy.class);
                startActivity(intent);
            }
        });
        // The dialog window is full-width with a transparent background, so the inflated layout
        // sets the visible shape, and it is centred on screen.
        Window window2 = dialog.getWindow();
        window2.setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        window2.setBackgroundDrawableResource(R.color.transparent);
        window2.setGravity(Gravity.CENTER);
        // Back presses and taps outside do not close the dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows the outcome of a scan with the given title and message. Every path that ends a request
     * leads here, and closing the dialog always finishes the activity.
     */
    public void dialogScanAgain(Context context, final String title, final String mesaje) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_scanner, null, false);
        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setContentView(view);
        Button bt_close = view.findViewById(R.id.bt_close_dialog);
        TextView tv_title = view.findViewById(R.id.tv_title_dialog_scanner);
        TextView tv_message = view.findViewById(R.id.tv_message_dialog_scanner);
        tv_title.setText(title);
        tv_message.setText(mesaje);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result is chosen by comparing the title with the congratulations string. Any
                // other title leaves the activity's default result in place.
                if (title.equals(getString(R.string.congratulations))) {
                    setResult(Activity.RESULT_OK);
                }
                // The activity finishes in every case, so a new scan needs a new launch of the
                // activity.
                finish();
            }
        });
        Window window2 = dialog.getWindow();
        window2.setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        window2.setBackgroundDrawableResource(R.color.transparent);
        window2.setGravity(Gravity.CENTER);
        // The dialog cannot be cancelled, so the close button is the only way out, and pressing it
        // always finishes the activity.
        dialog.setCancelable(false);
        dialog.show();
    }

}

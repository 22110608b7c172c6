/*
 * Tests the scanning flows by building activities under Robolectric and injecting detections
 * straight into each activity's barcodeDetector: machine scans that credit seconds to the account,
 * an admin previewing and then validating a customer's offer code, the product game, container
 * registration, and the tutorial pages that lead to the scanner. Each test starts a fresh seeded
 * server, and most log in a seeded account before building any activity. dialogTexts is the usual
 * sync point, pumping the main looper until the result dialog shows. The static helpers are reused
 * by other tests.
 */
package dac.corp.ecodreams;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import dac.corp.ecodreams.Fragments.NewHomeUiFragmentDirections;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    StubServer server;

    @Before
    public void setUp() {
        server = Stand.server();
    }

    /** Plays the camera and Google's detector: hands the processor the app set a detection. */
    @SuppressWarnings("unchecked")
    static void detect(Detector<Barcode> detector, String raw, int format) throws Exception {
        // Builds one detection under key 0 with the given raw value and format, as a real frame
        // result would carry it.
        Barcode code = new Barcode();
        code.rawValue = raw;
        code.format = format;
        SparseArray<Barcode> items = new SparseArray<>();
        items.put(0, code);
        // Finds the processor by scanning Detector's declared fields for the Processor type rather
        // than by name, then calls receiveDetections on the test thread. If the app set no
        // processor, f.get returns null and the call throws NullPointerException.
        for (Field f : Detector.class.getDeclaredFields()) {
            if (f.getType() == Detector.Processor.class) {
                f.setAccessible(true);
                ((Detector.Processor<Barcode>) f.get(detector)).receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), true));
            }
        }
    }

    /** Waits for the result dialog and returns its texts. */
    static String dialogTexts(int closeId) {
        // Waiting for the close button as well as a dialog passes over any earlier dialog that
        // lacks it. Stand.texts joins only visible TextViews, one per line, so callers match with
        // contains.
        Stand.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(closeId) != null);
        return Stand.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The nav host is only found after the first fragment is in place, so later
        // findNavController calls must wait for it.
        Stand.waitFor(() -> main.findViewById(R.id.nav_host_fragment) != null);
        return main;
    }

    static NavController nav(Activity main) {
        return Navigation.findNavController(main, R.id.nav_host_fragment);
    }

    @Test
    public void machineScanFromTheScannerDestinationAddsThePoints() throws Exception {
        Stand.session("ana@ecodreams.test", "ana12345");
        MainActivity main = main();
        nav(main).navigate(NewHomeUiFragmentDirections.actionNavigationNewUiToNavigationScanner());
        ScannerMachineActivity scanner = Stand.next(main, ScannerMachineActivity.class);
        detect(scanner.barcodeDetector, "LOTE-0042", Barcode.CODE_128);  // another format: passed over
        detect(scanner.barcodeDetector, "MAQ-GR-0002", Barcode.QR_CODE);
        detect(scanner.barcodeDetector, "MAQ-GR-0001", Barcode.QR_CODE);
        String texts = dialogTexts(R.id.bt_close_dialog);
        // 01:02:05 is 1×3600 + 2×60 + 5 = 3725 seconds, the credit asserted next on top of the
        // seeded 5000.
        assertTrue(texts, texts.contains("¡Enhorabuena!") && texts.contains("Has conseguido 01:02:05 ecosegundos"));
        assertEquals(5000 + 3725, server.balance("ana@ecodreams.test"));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_close_dialog).performClick();
        // Closing the success dialog finishes the scanner with RESULT_OK, which the tutorial test
        // feeds back to MainActivity.
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
    }

    @Test
    public void machineScanRules() throws Exception {
        Stand.session("luis@ecodreams.test", "luis12345");
        // Each case gives a barcode, the expected dialog title and the expected message. The third
        // case repeats the first code and must be refused as already used; the fourth is refused
        // as not recognized.
        String[][] cases = {
                {"8410000000047", "¡Enhorabuena!", "Has conseguido 00:00:59 ecosegundos"},
                {"8410000000054", "¡Enhorabuena!", "Has conseguido 01:00:00 ecosegundos"},
                {"8410000000047", "Ha ocurrido un error", "Ya has usado este código"},
                {"8400000000000", "Ha ocurrido un error", "Código de barras no reconocido"}};
        for (String[] c : cases) {
            // Clears the last dialog so dialogTexts can't match the previous case's one.
            ShadowDialog.reset();
            ScannerMachineActivity scanner = Robolectric.buildActivity(ScannerMachineActivity.class).setup().get();
            detect(scanner.barcodeDetector, c[0], Barcode.EAN_13);
            String texts = dialogTexts(R.id.bt_close_dialog);
            assertTrue(texts, texts.contains(c[1]) && texts.contains(c[2]));
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_close_dialog).performClick();
            // Only cases whose title starts with "¡" are successes and end with RESULT_OK;
            // refusals end with RESULT_CANCELED.
            assertEquals(c[1].startsWith("¡") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        }
        // The account starts at 300, and only the two successful scans credit it: 300 + 59 + 3600
        // = 3959.
        assertEquals(300 + 59 + 3600, server.balance("luis@ecodreams.test"));
    }

    @Test
    public void machineScanWithAnErrorReplyShowsTheErrorDialog() throws Exception {
        Stand.session("luis@ecodreams.test", "luis12345");
        // Error replies apply to both loops, so the QR path and the EAN-13 path must each show the
        // generic error dialog.
        Stand.errorReplies();
        for (int format : new int[]{Barcode.QR_CODE, Barcode.EAN_13}) {
            ShadowDialog.reset();
            ScannerMachineActivity scanner = Robolectric.buildActivity(ScannerMachineActivity.class).setup().get();
            detect(scanner.barcodeDetector, format == Barcode.QR_CODE ? "MAQ-GR-0001" : "8410000000047", format);
            String texts = dialogTexts(R.id.bt_close_dialog);
            assertTrue(texts, texts.contains("Algo ha ido mal"));
        }
    }

    @Test
    public void machineCameraStartsOnceThePermissionIsGranted() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a back-facing camera at index 0 so there is one for the camera source to open.
        ShadowCamera.addCameraInfo(0, back);
        ScannerMachineActivity scanner = Robolectric.buildActivity(ScannerMachineActivity.class).setup().get();
        SurfaceHolder holder = scanner.cameraPreview.getHolder();
        // No real surface is ever created, so the test fires surfaceCreated on every callback
        // itself; that is what leads to the permission request checked next.
        for (SurfaceHolder.Callback c : shadowOf(scanner.cameraPreview).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(holder);
        ShadowActivity.PermissionsRequest asked = shadowOf(scanner).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(scanner.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Grants the permission both in the shadow application and through the result callback; a
        // non-null preview size then shows the camera source started.
        scanner.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(scanner.cameraSource.getPreviewSize());
    }

    @Test
    public void adminPreviewsThenValidatesACustomersOfferCode() throws Exception {
        Stand.session("admin@ecodreams.test", "admin12345");
        // The admin validates a code that the server holds among the customer's own offers.
        String code = server.ownOfferCodes("ana@ecodreams.test").get(0);
        ScannerMachineActivity scanner = Robolectric.buildActivity(ScannerMachineActivity.class).setup().get();
        // Admin access opens a dialog offering preview or charge; the same dialog is used again at
        // 375 after the preview.
        scanner.findViewById(R.id.bt_admin_access).performClick();
        Dialog select = ShadowDialog.getLatestDialog();
        select.findViewById(R.id.bt_preview_scan).performClick();
        ScannerOffertPrevisualizerActivitiy preview = Stand.next(scanner, ScannerOffertPrevisualizerActivitiy.class);
        detect(preview.barcodeDetector, code, Barcode.QR_CODE);
        String texts = dialogTexts(R.id.bt_close_dialog);
        assertTrue(texts, texts.contains("Bolsa de tela reutilizable") && texts.contains("Cliente: ana") && texts.contains("Código sin utilizar"));
        // Previewing must leave the code unused on the server.
        assertTrue(!server.isOwnOfferUsed(code));

        select.findViewById(R.id.bt_charge_scan).performClick();
        ScannerAdminActivity admin = Stand.next(scanner, ScannerAdminActivity.class);
        // Clears the preview's dialog so the wait below matches the validation result.
        ShadowDialog.reset();
        detect(admin.barcodeDetector, code, Barcode.QR_CODE);
        texts = dialogTexts(R.id.bt_close_dialog);
        assertTrue(texts, texts.contains("Oferta validada correctamente") && texts.contains("Bolsa de tela reutilizable"));
        assertTrue(server.isOwnOfferUsed(code));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_close_dialog).performClick();
        assertTrue(admin.isFinishing());
    }

    @Test
    public void gameShowsAKnownProductAndSendsAnUnknownOneToRegistration() throws Exception {
        Stand.session("ana@ecodreams.test", "ana12345");
        MainActivity main = main();
        main.findViewById(R.id.ll_game).performClick();
        // Idles so the game page is in place before its scan button is looked up.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.bt_scan).performClick();
        ScanGameActivity game = Stand.next(main, ScanGameActivity.class);
        detect(game.barcodeDetector, "8411111111110", Barcode.EAN_13);
        String texts = dialogTexts(R.id.bt_close_dialog);
        assertTrue(texts, texts.contains("Botella de agua 50 cl"));

        // A second scan from the same screen: an unknown code finishes the game and starts
        // container registration with the code as the "barcode" extra.
        main.findViewById(R.id.bt_scan).performClick();
        game = Stand.next(main, ScanGameActivity.class);
        detect(game.barcodeDetector, "8412345678905", Barcode.EAN_13);
        Stand.waitFor(game::isFinishing);
        Intent register = shadowOf(game).getNextStartedActivity();
        assertEquals(RegisterContainerActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("8412345678905", register.getStringExtra("barcode"));
    }

    /**
     * Opens registration for the unknown code from the game test and picks the bottle option;
     * shared by the three registration tests.
     */
    static RegisterContainerActivity registerBottle() {
        RegisterContainerActivity reg = Robolectric.buildActivity(RegisterContainerActivity.class,
                new Intent().putExtra("barcode", "8412345678905")).setup().get();
        reg.findViewById(R.id.bt_choose_bottle).performClick();
        ShadowLooper.idleMainLooper();
        return reg;
    }

    @Test
    public void registeringAContainerMakesTheProductKnown() throws Exception {
        Stand.session("ana@ecodreams.test", "ana12345");
        RegisterContainerActivity reg = registerBottle();
        ((EditText) reg.findViewById(R.id.et_product_name)).setText("Zumo de naranja");
        reg.findViewById(R.id.bt_pet).performClick();
        ((Spinner) reg.findViewById(R.id.volume_spinner)).setSelection(1);
        // Plays the camera: it takes the capture intent and writes a small image where the app asked.
        shadowOf(reg.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Gives the package manager an activity for ACTION_IMAGE_CAPTURE so the capture intent can
        // resolve.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Camera";
        shadowOf(reg.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        reg.findViewById(R.id.bt_new_image).performClick();
        Intent capture = shadowOf(reg).getNextStartedActivityForResult().intent;
        assertTrue(capture.hasExtra(MediaStore.EXTRA_OUTPUT));
        // Acts as the camera: writes a 1200×1500 JPEG to the path the app chose, then returns
        // RESULT_OK so the app loads it and sets image_json.
        try (FileOutputStream out = new FileOutputStream(reg.currentPhotoPath)) {
            Bitmap.createBitmap(1200, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(reg).receiveResult(capture, Activity.RESULT_OK, null);
        Stand.waitFor(() -> reg.image_json != null);
        assertTrue(reg.rotatedBitmap.getWidth() + " px", reg.rotatedBitmap.getWidth() < 1200);  // decoded near the view's size

        // Sending the form shows a success dialog and the server now knows the product; closing
        // the dialog starts MainActivity.
        reg.findViewById(R.id.bt_registrer_2).performClick();
        String texts = dialogTexts(R.id.bt_close_dialog);
        assertTrue(texts, texts.contains("Envase registrado correctamente"));
        assertTrue(server.hasGameProduct("8412345678905"));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_close_dialog).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registrationRefusesAnEmptyNameOrNoType() throws Exception {
        Stand.session("ana@ecodreams.test", "ana12345");
        RegisterContainerActivity reg = registerBottle();
        EditText name = reg.findViewById(R.id.et_product_name);
        // With no name, the error goes on the name field before the type is checked.
        reg.findViewById(R.id.bt_registrer_2).performClick();
        assertEquals("Introduce el nombre del producto", String.valueOf(name.getError()));
        name.setText("Zumo");
        reg.findViewById(R.id.bt_pet).performClick();
        // A second click undoes the plastic choice, so the type check fails with a toast, no
        // dialog appears and nothing reaches the server.
        reg.findViewById(R.id.bt_pet).performClick();
        reg.findViewById(R.id.bt_registrer_2).performClick();
        assertEquals("Elige el tipo de plástico", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertTrue(!server.hasGameProduct("8412345678905"));
    }

    @Test
    public void registrationWithAnErrorReplyClosesTheProgress() throws Exception {
        Stand.session("ana@ecodreams.test", "ana12345");
        RegisterContainerActivity reg = registerBottle();
        ((EditText) reg.findViewById(R.id.et_product_name)).setText("Zumo");
        reg.findViewById(R.id.bt_pet).performClick();
        Stand.errorReplies();
        reg.findViewById(R.id.bt_registrer_2).performClick();
        // The latest dialog is the progress dialog shown for the request; with an error reply it
        // is dismissed and a toast follows.
        Stand.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Ha ocurrido un error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tutorialScanStepGoesOnOnlyAfterAGoodScan() throws Exception {
        Stand.session("ana@ecodreams.test", "ana12345");
        MainActivity main = main();
        main.findViewById(R.id.cv_scan).performClick();
        Stand.waitFor(() -> main.findViewById(R.id.bt_scanner) != null);
        // Tapping the scan card opens the tutorial at page 1.
        assertEquals(1, ((ViewPager2) main.findViewById(R.id.vp_tutorial)).getCurrentItem());
        main.findViewById(R.id.bt_scanner).performClick();
        // peek keeps the request intent so results can be fed back to MainActivity, while
        // Stand.next consumes it to build the scanner.
        Intent request = shadowOf(main).peekNextStartedActivity();
        ScannerMachineActivity scanner = Stand.next(main, ScannerMachineActivity.class);
        // A cancelled result keeps the tutorial where it is.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(R.id.navigation_tutorial_screenslide, nav(main).getCurrentDestination().getId());

        detect(scanner.barcodeDetector, "MAQ-GR-0001", Barcode.QR_CODE);
        dialogTexts(R.id.bt_close_dialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_close_dialog).performClick();
        // Feeds back the scanner's own result code, RESULT_OK after the good scan, which moves the
        // tutorial to the exchange step; bt_next from there goes home.
        shadowOf(main).receiveResult(request, shadowOf(scanner).getResultCode(), null);
        Stand.waitFor(() -> nav(main).getCurrentDestination().getId() == R.id.navigation_tutorial_exchange);
        main.findViewById(R.id.bt_next).performClick();
        assertEquals(R.id.navigation_home, nav(main).getCurrentDestination().getId());
    }

    @Test
    public void tutorialOpensAtTheCardsPageAndRecycleGoesOnToScan() throws Exception {
        Stand.session("ana@ecodreams.test", "ana12345");
        MainActivity main = main();
        main.findViewById(R.id.cv_exchange).performClick();
        Stand.waitFor(() -> main.findViewById(R.id.vp_tutorial) != null);
        // The exchange card opens the tutorial at page 2; going back and tapping recycle opens it
        // at page 0, whose next button leads to the scan step.
        assertEquals(2, ((ViewPager2) main.findViewById(R.id.vp_tutorial)).getCurrentItem());
        nav(main).popBackStack();
        Stand.waitFor(() -> main.findViewById(R.id.cv_recycle) != null);
        main.findViewById(R.id.cv_recycle).performClick();
        Stand.waitFor(() -> main.findViewById(R.id.vp_tutorial) != null && main.findViewById(R.id.bt_next) != null);
        assertEquals(0, ((ViewPager2) main.findViewById(R.id.vp_tutorial)).getCurrentItem());
        main.findViewById(R.id.bt_next).performClick();
        assertEquals(R.id.navigation_tutorial_scan, nav(main).getCurrentDestination().getId());
    }
}

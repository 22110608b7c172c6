/*
 * Robolectric tests for the screen that creates a flash offer, driven as an admin would: the
 * company picker, a camera whose result the test supplies, the price, stock and time dialogs, and
 * upload either directly or from the preview. What was stored is checked by reading the stub
 * server's start data, not only the screen. The helpers share one pattern: wait for the latest
 * dialog of a given layout, act on it, then wait for the reply dialog.
 */
package dac.corp.ecodreams;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import dac.corp.ecodreams.Adapters.AdapterFlashOffers;
import dac.corp.ecodreams.Utilities.Preferences;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddFlashOfferTest {

    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stand.server();
        Stand.session("admin@ecodreams.test", "admin12345");
        // Each test has its own files folder: FileProvider must not keep the last test's (static cache).
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The device's camera app, as far as the package manager knows (the test plays it).
        ComponentName camera = new ComponentName("test.camera", "test.camera.Capture");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registering the component with an ACTION_IMAGE_CAPTURE filter in the DEFAULT category
        // lets a capture intent resolve through the package manager, as it would with a camera app
        // installed.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
    }

    @Test
    public void createUploadsTheOfferWithTheChosenCompanyAndTimeInSeconds() throws Exception {
        // The admin's "add" tile of the flash offers strip opens the screen.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AdapterFlashOffers tiles = new AdapterFlashOffers(home, new ArrayList<>(), 0);
        RecyclerView strip = new RecyclerView(home);
        strip.setLayoutManager(new LinearLayoutManager(home));
        // The holder created for position 0 of an empty list is the one carrying the add button
        // clicked below.
        AdapterFlashOffers.FlashOffersViewHolder tile = tiles.onCreateViewHolder(strip, tiles.getItemViewType(0));
        tiles.onBindViewHolder(tile, 0);
        tile.itemView.findViewById(R.id.iv_add_flash_offer).performClick();
        AddFlashOfferActivity add = Stand.next(home, AddFlashOfferActivity.class);

        // Row 1 is the subsidiary, whose pk 2 is checked in the uploaded offer below.
        pickCompany(add, 1, "EcoMercado Zaidín");
        takePhoto(add, Activity.RESULT_OK);
        fillForm(add, "Tarta de zanahoria");
        add.findViewById(R.id.bt_upload).performClick();

        Dialog reply = waitForReply();
        assertEquals("Oferta flash creada correctamente", text(reply, R.id.tv_dialog_ofert_created));
        reply.findViewById(R.id.bt_continue).performClick();
        assertTrue(add.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());

        JSONObject created = startFlash("Tarta de zanahoria");
        assertEquals(2, created.getInt("empresa_pk"));
        // The 1 h 2 min 3 s from fillForm is sent in seconds: 3600 + 120 + 3 = 3723.
        assertEquals(3723, created.getInt("eco_puntos_necesarios"));
        // Prices typed as "12" and "8.5" are stored with two decimals.
        assertEquals("12.00", created.getString("PVP"));
        assertEquals("8.50", created.getString("PVP_descuento"));
        assertEquals(4, created.getInt("stock_disponible"));
        assertEquals("Hecha esta mañana", created.getString("descripcion_larga"));
        assertFalse(created.getString("foto").isEmpty());
        assertTrue(add.rotatedBitmap.getWidth() + " px", add.rotatedBitmap.getWidth() < 800);  // decoded near 100 px
    }

    @Test
    public void previewShowsTheOfferAndUploadsIt() throws Exception {
        AddFlashOfferActivity add = Robolectric.buildActivity(AddFlashOfferActivity.class).setup().get();
        pickCompany(add, 0, "EcoMercado");
        takePhoto(add, Activity.RESULT_OK);
        fillForm(add, "Bizcocho");
        add.findViewById(R.id.bt_preview).performClick();
        // The preview starts asynchronously after the click, so the next started activity is
        // polled for rather than read at once.
        Stand.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);

        PreviewActivity preview = Stand.next(add, PreviewActivity.class);
        assertEquals("EcoMercado", text(preview, R.id.tv_business));
        // The preview shows the seconds back in hh:mm:ss form, the same 01:02:03 set in fillForm.
        assertEquals("01:02:03", text(preview, R.id.tv_ecosegundos));
        assertEquals("Subir", text(preview, R.id.bt_see_offer));
        preview.findViewById(R.id.bt_see_offer).performClick();

        Dialog reply = waitForReply();
        assertEquals("Oferta flash creada correctamente", text(reply, R.id.tv_dialog_ofert_created));
        JSONObject created = startFlash("Bizcocho");
        assertEquals(1, created.getInt("empresa_pk"));
        assertEquals(3723, created.getInt("eco_puntos_necesarios"));
        assertFalse(created.getString("foto").isEmpty());
        reply.findViewById(R.id.bt_continue).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void failedRepliesCloseTheProgressAndSaySo() throws Exception {
        AddFlashOfferActivity add = Robolectric.buildActivity(AddFlashOfferActivity.class).setup().get();
        pickCompany(add, 0, "EcoMercado");
        takePhoto(add, Activity.RESULT_OK);
        fillForm(add, "Bizcocho");
        // The stored company pk is what the request carries, so overwriting it after the pick
        // makes the server answer with its own message in the reply dialog.
        Preferences.setString("my_company_pk", "99");  // a company the server no longer has
        add.findViewById(R.id.bt_preview).performClick();
        assertEquals("La empresa no existe", text(waitForReply(), R.id.tv_dialog_ofert_created));
        assertFalse(progressShowing());

        // From here the server answers with error replies; the screen reports them with a toast
        // instead of the reply dialog, and still closes the progress.
        Stand.errorReplies();
        add.findViewById(R.id.bt_preview).performClick();
        Stand.waitFor(() -> !progressShowing());
        assertEquals("Ha ocurrido un error", ShadowToast.getTextOfLatestToast());
        // A screen created now meets the error reply on its own request; it logs it under its tag
        // and must not finish itself.
        AddFlashOfferActivity other = Robolectric.buildActivity(AddFlashOfferActivity.class).setup().get();
        Stand.waitFor(() -> ShadowLog.getLogsForTag("AddFlashOfferActivity").stream().anyMatch(l -> l.msg.startsWith("ERROR EN LA RESPUESTA")));
        assertFalse(other.isFinishing());
    }

    @Test
    public void aFailedUploadFromThePreviewSaysItFailed() {
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, new Intent().putExtra("image_string", "")).setup().get();
        // With the server stopped the request fails at the network level, which is reported with a
        // different text than a server error reply.
        server.stop();
        preview.findViewById(R.id.bt_see_offer).performClick();
        assertEquals("Algo ha ido mal", text(waitForReply(), R.id.tv_dialog_ofert_created));
    }

    @Test
    public void anEmptyFieldIsRefusedAndNothingIsSent() throws Exception {
        AddFlashOfferActivity add = Robolectric.buildActivity(AddFlashOfferActivity.class).setup().get();
        pickCompany(add, 0, "EcoMercado");
        takePhoto(add, Activity.RESULT_OK);
        fillForm(add, "Bizcocho");
        setThroughDialog(add, R.id.tv_stock, "");  // an empty entry leaves the field empty
        assertEquals("", text(add, R.id.tv_stock));
        // Server-side count taken before the attempts, so any upload that slipped through would
        // show as a longer list.
        int before = startFlashOffers().length();

        // Both the direct upload and the preview must refuse the same incomplete form with the
        // same error dialog.
        for (int button : new int[]{R.id.bt_upload, R.id.bt_preview}) {
            add.findViewById(button).performClick();
            Dialog error = ShadowDialog.getLatestDialog();
            assertEquals(add.getString(R.string.error_flash_ofert), text(error, R.id.tv_dialog_ofert_created));
            error.findViewById(R.id.bt_continue).performClick();
            assertFalse(error.isShowing());
        }
        assertFalse(add.isFinishing());
        // takePhoto already drained the camera intent, so any start recorded here would come from
        // the refused buttons.
        assertNull(shadowOf(add).getNextStartedActivity());
        assertEquals(before, startFlashOffers().length());
    }

    @Test
    public void cancelledCameraAndPickerCrossCloseTheScreen() throws Exception {
        AddFlashOfferActivity add = Robolectric.buildActivity(AddFlashOfferActivity.class).setup().get();
        pickCompany(add, 0, "EcoMercado");
        takePhoto(add, Activity.RESULT_CANCELED);
        assertTrue(add.isFinishing());

        // Kept so the wait below skips this screen's company picker and only accepts the dialog of
        // the new screen.
        Dialog first = ShadowDialog.getLatestDialog();
        AddFlashOfferActivity other = Robolectric.buildActivity(AddFlashOfferActivity.class).setup().get();
        Stand.waitFor(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().findViewById(R.id.bt_cross_dialog_companies) != null);
        // The cross of the company picker closes the screen, as cancelling the camera did above.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_cross_dialog_companies).performClick();
        assertTrue(other.isFinishing());
    }

    /** Waits for the picker of the user's companies and taps the one at that row. */
    private static void pickCompany(AddFlashOfferActivity add, int row, String name) {
        // Waits on the picker's own list view, since another dialog may be the latest one while
        // the companies load.
        Stand.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.recycler_select_company) != null);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_select_company);
        // A RecyclerView in a dialog is not laid out here by itself; measuring and laying it out
        // over 1000 x 1000 creates the holders, so findViewHolderForAdapterPosition does not
        // return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(2, list.getAdapter().getItemCount());  // EcoMercado and its subsidiary; not CineVerde
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        assertEquals(name, text(holder.itemView, R.id.tv_name_company));
        holder.itemView.findViewById(R.id.bt_item).performClick();
    }

    /** Plays the camera: writes a small JPEG where the app asked, and returns the result. */
    private static void takePhoto(AddFlashOfferActivity add, int result) throws Exception {
        ShadowActivity.IntentForResult capture = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // Draining it keeps later getNextStartedActivity checks, such as the null check in the
        // empty-field test, from seeing the camera start.
        shadowOf(add).getNextStartedActivity();  // the same start, in the other list
        if (result == Activity.RESULT_OK) {
            // content://dac.corp.ecodreams.fileprovider/pictures/<name> is <external files>/Pictures/<name>
            Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // An 800 x 600 solid-green image, large enough that the app's downscaling shows in the
            // width check of the first test.
            Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
            photo.eraseColor(0xFF4CAF50);
            // The file is written under the last path segment of the URI the app passed, so it
            // lands where the app reads the photo back.
            try (OutputStream stream = new FileOutputStream(new File(add.getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.getLastPathSegment()))) {
                photo.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            }
        }
        // Delivers the result with an empty data intent, as a camera that saved to EXTRA_OUTPUT
        // does.
        shadowOf(add).receiveResult(capture.intent, result, new Intent());
        if (result == Activity.RESULT_OK) {
            assertTrue(add.findViewById(R.id.constraint_upload_flash_ofert).isShown());
            Stand.waitFor(() -> add.image_json != null);  // the photo is encoded on a worker thread
        }
    }

    private static void fillForm(AddFlashOfferActivity add, String name) {
        ((EditText) add.findViewById(R.id.et_product_name)).setText(name);
        ((EditText) add.findViewById(R.id.et_description)).setText("Hecha esta mañana");
        // Each numeric field opens the same input dialog; setThroughDialog types into its
        // et_ofert_price box and confirms.
        setThroughDialog(add, R.id.tv_price, "12");
        setThroughDialog(add, R.id.tv_ofert_price, "8.5");
        setThroughDialog(add, R.id.tv_stock, "4");
        // Picking 1, 2 and 3 gives 3723 seconds, the value the tests read back as
        // eco_puntos_necesarios.
        add.findViewById(R.id.tv_time_ecosegundos).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        ((NumberPicker) time.findViewById(R.id.hour_picker2)).setValue(1);
        ((NumberPicker) time.findViewById(R.id.minute_picker2)).setValue(2);
        ((NumberPicker) time.findViewById(R.id.second_picker2)).setValue(3);
        time.findViewById(R.id.bt_continue).performClick();
        // The typed "12" is shown with a euro sign, while the server stores it as "12.00".
        assertEquals("12 €", text(add, R.id.tv_price));
        assertEquals("01:02:03", text(add, R.id.tv_time_ecosegundos));
    }

    private static void setThroughDialog(Activity add, int field, String value) {
        // Relies on the latest dialog being the one this click opened.
        add.findViewById(field).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_ofert_price)).setText(value);
        dialog.findViewById(R.id.bt_continue).performClick();
    }

    private static boolean progressShowing() {
        // Checks every shown dialog rather than only the latest, since the reply dialog can sit on
        // top of the progress one.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) return true;
        return false;
    }

    private static Dialog waitForReply() {
        // The reply layout is recognised by tv_dialog_ofert_created; it serves success, server
        // errors, network failure and the empty-field error alike.
        Stand.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ofert_created) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The flash offers of the stand-in's start data. */
    private static JSONArray startFlashOffers() throws Exception {
        // Queries the server directly with the session token, so the check sees stored data
        // whatever the screen shows.
        return Stand.post("ofertas_v2/inicio/", new JSONObject().put("token", Preferences.getToken())).getJSONArray("ofertas_flash");
    }

    private static JSONObject startFlash(String name) throws Exception {
        JSONArray all = startFlashOffers();
        for (int i = 0; i < all.length(); i++) {
            // Matches on descripcion_corta, where the name typed into et_product_name is stored;
            // the first match wins.
            if (name.equals(all.getJSONObject(i).getString("descripcion_corta"))) return all.getJSONObject(i);
        }
        throw new AssertionError(name + " not in the start data: " + all);
    }

    private static String text(Object in, int id) {
        TextView view = in instanceof Dialog ? ((Dialog) in).findViewById(id)
                : in instanceof Activity ? ((Activity) in).findViewById(id) : ((android.view.View) in).findViewById(id);
        return view.getText().toString();
    }
}

/*
 * Robolectric tests of the profile tab, each starting from openProfile. openProfile starts the
 * stub server, opens a session, builds MainActivity, switches to the profile tab, and waits for
 * the user's email, three FAQ rows and one address row. Tests press buttons and fill the dialogs
 * that open through accept. They then check toasts, views and what the server now holds, read back
 * with Stand.post or StubServer.balance. gift and edit chain one or two dialogs, and the latest
 * dialog is fetched again after each accept because each step opens a new one.
 */
package dac.corp.ecodreams;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dac.corp.ecodreams.Utilities.Preferences;
import dac.corp.ecodreams.Utilities.Tags;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Kept so tests can read the balances held on the server.
     */
    private StubServer server;
    /**
     * Kept so a test can take the activity through pause, stop and destroy while a request is
     * pending.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openProfile() throws Exception {
        server = Stand.server();
        Stand.session("ana@ecodreams.test", "ana12345");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        Stand.waitFor(() -> main.findViewById(R.id.nav_view) != null);
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_profile);
        // Waits on laid-out rows, not just loaded data, because tests click into row children by
        // index.
        Stand.waitFor(() -> main.findViewById(R.id.tv_email) != null && text(R.id.tv_email).equals("ana@ecodreams.test")
                && rows(R.id.rv_faq) == 3 && rows(R.id.rv_addresses) == 1);
    }

    @Test
    public void showsUserFaqAndAddresses() {
        assertEquals("Ana García López", text(R.id.tv_name));
        assertEquals("ana", text(R.id.tv_username));
        assertEquals("01:23:20", text(R.id.tv_ecosegundos));
        // Address rows show the alias, then "city, province" on a second line; the later edit to
        // Motril shows the city comes first.
        assertTrue(Stand.texts(list(R.id.rv_addresses)).contains("Casa\nGranada, Granada"));
        View question = list(R.id.rv_faq).getChildAt(0).findViewById(R.id.tv_question);
        View answer = list(R.id.rv_faq).getChildAt(0).findViewById(R.id.cl_answer);
        // FAQ answers start collapsed; clicking the question expands the first one.
        assertFalse(answer.isShown());
        question.performClick();
        assertTrue(answer.isShown());
        assertTrue(Stand.texts(answer).startsWith("Son los puntos que ganas al reciclar"));
        // Rebinding the same holder at position 0 must keep the answer expanded and fully opaque,
        // so the expanded state survives a rebind.
        list(R.id.rv_faq).getAdapter().bindViewHolder(list(R.id.rv_faq).findViewHolderForAdapterPosition(0), 0);
        assertTrue(answer.isShown());
        assertEquals(1f, answer.getAlpha(), 0f);
    }

    @Test
    public void errorStatusRepliesLeaveTheScreenAsItWas() {
        // A second activity starts while replies still succeed; error replies are switched on only
        // before its profile tab loads.
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        Stand.waitFor(() -> other.findViewById(R.id.nav_view) != null);
        Stand.errorReplies();
        ((BottomNavigationView) other.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_profile);
        Stand.waitFor(() -> other.findViewById(R.id.tv_email) != null);
        Stand.waitForReplies();
        // An error status on the profile load does not finish the activity.
        assertFalse(other.isFinishing());

        // These clicks go to the first activity's list, loaded before error mode. Now that replies
        // are errors, the edit dialog still closes on accept and the delete leaves the single
        // address row.
        list(R.id.rv_addresses).getChildAt(0).findViewById(R.id.ib_address_edit).performClick();
        latest().findViewById(R.id.bt_accept).performClick();
        assertFalse(latest().isShowing());
        list(R.id.rv_addresses).getChildAt(0).findViewById(R.id.ib_address_delete).performClick();
        Stand.waitForReplies();
        assertEquals(1, rows(R.id.rv_addresses));
    }

    @Test
    public void changesNameAndEmail() throws Exception {
        edit(R.id.bt_edit_name, "Anabel");
        // Only the first name is replaced; the full-name view keeps the surnames.
        Stand.waitFor(() -> text(R.id.tv_name).equals("Anabel García López"));
        assertEquals("Nombre cambiado correctamente", ShadowToast.getTextOfLatestToast());
        edit(R.id.bt_edit_email, "anabel@ecodreams.test");
        Stand.waitFor(() -> text(R.id.tv_email).equals("anabel@ecodreams.test"));
        assertEquals("Email cambiado correctamente", ShadowToast.getTextOfLatestToast());
        // A second email change starts from the already changed address.
        edit(R.id.bt_edit_email, "ana.garcia@ecodreams.test");
        Stand.waitFor(() -> text(R.id.tv_email).equals("ana.garcia@ecodreams.test"));
        assertEquals("Email cambiado correctamente", ShadowToast.getTextOfLatestToast());
        // The server copy holds only the first name in nombre.
        assertEquals("Anabel", user().getString("nombre"));
    }

    @Test
    public void changesPasswordThenLogsOut() throws Exception {
        click(R.id.bt_change_password);
        accept(latest(), "mala", "nueva123");
        Stand.waitFor(() -> "La contraseña actual no es correcta".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong current password gives a toast and starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        click(R.id.bt_change_password);
        accept(latest(), "ana12345", "nueva123");
        Stand.waitFor(main::isFinishing);
        assertSignedOut();
        // After the successful change signs out, the new password logs in on the server.
        JSONObject login = Stand.post("usuarios/java/login/", new JSONObject().put("usuario", "ana@ecodreams.test").put("password", "nueva123"));
        assertEquals("ok", login.getString("result"));
    }

    @Test
    public void giftsEcosegundosByUsername() {
        gift("luis", "1000");
        // 01:06:40 is 4000 seconds, 5000 minus the 1000 given; luis rises by the same 1000 to
        // 1300.
        Stand.waitFor(() -> text(R.id.tv_ecosegundos).equals("01:06:40"));
        assertEquals("Regalo enviado", ShadowToast.getTextOfLatestToast());
        assertEquals(4000, server.balance("ana@ecodreams.test"));
        assertEquals(1300, server.balance("luis@ecodreams.test"));

        // An unknown user and an amount of 4001, one above the 4000 left, are both refused, and
        // neither balance moves.
        gift("nadie", "10");
        Stand.waitFor(() -> "El usuario nadie no existe".equals(ShadowToast.getTextOfLatestToast()));
        gift("luis", "4001");
        Stand.waitFor(() -> "No tienes suficientes ecosegundos".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4000, server.balance("ana@ecodreams.test"));
        assertEquals(1300, server.balance("luis@ecodreams.test"));

        // The toast count is taken before the last gift, and the activity is destroyed right after
        // sending. A new toast and a balance of 3000 show the reply is still handled after
        // destroy.
        int toasts = ShadowToast.shownToastCount();
        gift("luis", "1000");
        controller.pause().stop().destroy();
        Stand.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Regalo enviado", ShadowToast.getTextOfLatestToast());
        assertEquals(3000, server.balance("ana@ecodreams.test"));
    }

    @Test
    public void addsEditsAndDeletesAddresses() throws Exception {
        click(R.id.bt_add_address);
        Dialog add = latest();
        // Seven values fill the first seven address fields with only the alias set and leave the
        // country as the dialog had it. The dialog stays open with the required-fields toast.
        accept(add, "Trabajo", "", "", "", "", "", "");
        assertEquals("Todos los campos son obligatorios", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
        accept(add, "Trabajo", "ana@ecodreams.test", "Gran Vía 1", "600000000", "18001", "Granada", "Granada", "España");
        Stand.waitFor(() -> rows(R.id.rv_addresses) == 2);
        // The new address comes second in the server's list.
        assertEquals("Trabajo", addresses().getJSONObject(1).getString("alias"));

        list(R.id.rv_addresses).getChildAt(1).findViewById(R.id.ib_address_edit).performClick();
        Dialog edit = latest();
        ((EditText) edit.findViewById(R.id.et_address_city)).setText("");
        edit.findViewById(R.id.bt_accept).performClick();
        assertEquals("Todos los campos son obligatorios", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.et_address_city)).setText("Motril");
        edit.findViewById(R.id.bt_accept).performClick();
        Stand.waitFor(() -> Stand.texts(list(R.id.rv_addresses)).contains("Trabajo\nMotril, Granada"));
        JSONObject edited = addresses().getJSONObject(1);
        assertEquals("Motril", edited.getString("poblacion"));
        assertEquals("18001", edited.getString("codigo_postal"));
        // The email typed into the dialog is stored under comentario.
        assertEquals("ana@ecodreams.test", edited.getString("comentario"));

        // Deleting row 0 removes the original address, leaving the new one first.
        list(R.id.rv_addresses).getChildAt(0).findViewById(R.id.ib_address_delete).performClick();
        Stand.waitFor(() -> rows(R.id.rv_addresses) == 1);
        assertEquals("Trabajo", addresses().getJSONObject(0).getString("alias"));
        assertEquals(1, addresses().length());
    }

    @Test
    public void sendsThePhotoTakenWithTheCamera() throws Exception {
        // Camera permission is granted beforehand so the camera button starts the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(R.id.iv_profile);
        latest().findViewById(R.id.bt_camera).performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The result carries the bitmap under the "data" extra, where ACTION_IMAGE_CAPTURE puts
        // its thumbnail.
        shadowOf(main).receiveResult(camera, android.app.Activity.RESULT_OK, new Intent().putExtra("data", picture));
        Stand.waitFor(() -> "Foto actualizada correctamente".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(user().getString("foto").startsWith("usuarios/1_"));
        ImageView photo = main.findViewById(R.id.iv_profile);
        // The 40 × 30 bitmap is 4:3, and 40·3 = 120 = 30·4. The check accepts any scaled copy with
        // that shape.
        Stand.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() * 3 == ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight() * 4);
    }

    @Test
    public void logsOut() throws Exception {
        // The token is saved before logout so the server can be asked about it afterwards.
        String token = Preferences.getToken();
        click(R.id.bt_logout);
        latest().findViewById(R.id.bt_accept).performClick();
        assertSignedOut();
        Stand.waitFor(() -> "Sesión cerrada".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject reply = Stand.post("usuarios/java/cargar_usuario_new/", new JSONObject().put("token", token));
        // The server no longer accepts the old token.
        assertEquals("Usuario no logueado", reply.getString("message"));
    }

    private void assertSignedOut() {
        // Local sign-out means the activity is finishing, the stored token is cleared, and
        // LoginActivity is started with the SIGN_OUT flag.
        assertTrue(main.isFinishing());
        assertNull(Preferences.getToken());
        LoginActivity login = Stand.next(main, LoginActivity.class);
        assertTrue(login.getIntent().getBooleanExtra(Tags.SIGN_OUT, false));
    }

    private void gift(String username, String ecosegundos) {
        // The gift flow opens a username dialog and, once that is accepted, an amount dialog;
        // latest() is read again for the second.
        click(R.id.bt_gift);
        accept(latest(), username);
        accept(latest(), ecosegundos);
    }

    private void edit(int button, String value) {
        click(button);
        accept(latest(), value);
    }

    /** Fills the dialog's text fields in layout order and presses its accept button. */
    private static void accept(Dialog dialog, String... values) {
        // Two or fewer values mean the generic edit dialog; any other count uses the eight address
        // fields in layout order. More than eight values run past ids and throw
        // ArrayIndexOutOfBoundsException.
        int[] ids = values.length <= 2 ? new int[]{R.id.et_edit_field, R.id.et_edit_field2}
                : new int[]{R.id.et_address_alias, R.id.et_address_email, R.id.et_address_line, R.id.et_address_tlf,
                R.id.et_address_zip_code, R.id.et_address_city, R.id.et_address_province, R.id.et_address_country};
        for (int i = 0; i < values.length; i++) ((EditText) dialog.findViewById(ids[i])).setText(values[i]);
        dialog.findViewById(R.id.bt_accept).performClick();
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private JSONObject user() throws Exception {
        // Reads the user straight from the server with the current token, independent of what the
        // screen shows.
        return Stand.post("usuarios/java/cargar_usuario_new/", new JSONObject().put("token", Preferences.getToken())).getJSONObject("usuario");
    }

    private org.json.JSONArray addresses() throws Exception {
        return Stand.post("usuarios/java/get_direcciones/", new JSONObject().put("token", Preferences.getToken())).getJSONArray("lista");
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private RecyclerView list(int id) {
        return main.findViewById(id);
    }

    private int rows(int id) {
        // Counts laid-out child views, not adapter items, so rows outside the visible area are not
        // counted.
        return list(id).getChildCount();
    }
}

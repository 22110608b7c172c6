/*
 * Drives sign-up through RegisterActivity against a fresh seeded server, with no session stored.
 * One test goes from the login screen's create-account link through the form, date picker and
 * register button, then logs in with the new account and reads it back from the server. The other
 * walks the form's checks one by one, then a taken address and an error reply. fill and error read
 * the register field, so it must be set before they are used.
 */
package dac.corp.ecodreams;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import dac.corp.ecodreams.Utilities.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private RegisterActivity register;

    @Before
    public void setUp() {
        Stand.server();
    }

    /**
     * Sets all four fields on each call, so every call overwrites the values of the one before.
     */
    private void fill(String email, String name, String password, String repassword) {
        ((EditText) register.findViewById(R.id.et_email)).setText(email);
        ((EditText) register.findViewById(R.id.et_name)).setText(name);
        ((EditText) register.findViewById(R.id.et_password)).setText(password);
        ((EditText) register.findViewById(R.id.et_repassword)).setText(repassword);
    }

    /**
     * Reads the error from the TextInputLayout wrapper, which is where the form shows it, not from
     * the EditText inside.
     */
    private CharSequence error(int id) {
        return ((TextInputLayout) register.findViewById(id)).getError();
    }

    @Test
    public void newAccountCanLogIn() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.tv_create_account).performClick();
        register = Stand.next(login, RegisterActivity.class);

        fill("pablo@ecodreams.test", "Pablo", "pablo123", "pablo123");
        register.findViewById(R.id.et_birth_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month is zero-based, so index 2 comes out as the third month both in the
        // field text and in the server's value at 176.
        picker.updateDate(1990, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the looper so the date-set callback has written the field before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("07/03/1990", ((EditText) register.findViewById(R.id.et_birth_date)).getText().toString());
        register.findViewById(R.id.iv_man).performClick();
        register.findViewById(R.id.bt_register).performClick();
        // The activity finishes only after a successful reply, which arrives on another thread;
        // waitFor keeps pumping the main looper until then.
        Stand.waitFor(register::isFinishing);

        // Cycles the login screen through pause and resume as on coming back from registration;
        // after bt_go_login its email field must hold the new address.
        controller.pause().resume();
        login.findViewById(R.id.bt_go_login).performClick();
        assertEquals("pablo@ecodreams.test", ((EditText) login.findViewById(R.id.et_email)).getText().toString());
        ((EditText) login.findViewById(R.id.et_password)).setText("pablo123");
        login.findViewById(R.id.bt_login).performClick();
        Stand.waitFor(login::isFinishing);
        Stand.next(login, MainActivity.class);

        // Reads the account back with the token that the login above stored.
        JSONObject user = Stand.post("usuarios/java/cargar_usuario_new/", new JSONObject().put("token", Preferences.getToken()))
                .getJSONObject("usuario");
        assertEquals("Pablo", user.getString("nombre"));
        assertEquals("1990-03-07", user.getString("fecha_nacimiento"));
        // The man option chosen at 161 is stored as false.
        assertFalse(user.getBoolean("sexo"));
    }

    @Test
    public void refusesMissingFieldsMismatchAndTakenAddress() {
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The checks report one problem at a time, in order: an empty form flags only the email,
        // so each later step fills the earlier fields to reach the next check.
        register.findViewById(R.id.bt_register).performClick();
        assertEquals("Introduce tu email", error(R.id.til_email));
        fill("ana@ecodreams.test", "", "", "");
        register.findViewById(R.id.bt_register).performClick();
        assertEquals("Introduce tu nombre", error(R.id.til_name));
        fill("ana@ecodreams.test", "Ana", "ana12345", "ana1234");
        register.findViewById(R.id.bt_register).performClick();
        assertEquals("Las contraseñas no coinciden", error(R.id.til_repassword));
        // The mismatch is caught on the device, so the button stays enabled, unlike at 195, where
        // a request is under way.
        assertTrue(register.findViewById(R.id.bt_register).isEnabled());

        fill("ana@ecodreams.test", "Ana", "ana12345", "ana12345");
        register.findViewById(R.id.bt_register).performClick();
        // The button is disabled while the request runs and re-enabled when the reply is handled,
        // which makes it the signal to wait on.
        assertFalse(register.findViewById(R.id.bt_register).isEnabled());
        Stand.waitFor(() -> register.findViewById(R.id.bt_register).isEnabled());
        assertTrue(ShadowToast.showedToast("Ya existe un usuario con ese email"));
        assertFalse(register.isFinishing());

        // With error replies the button is re-enabled again and the activity stays open.
        Stand.errorReplies();
        register.findViewById(R.id.bt_register).performClick();
        Stand.waitFor(() -> register.findViewById(R.id.bt_register).isEnabled());
        assertFalse(register.isFinishing());
    }
}

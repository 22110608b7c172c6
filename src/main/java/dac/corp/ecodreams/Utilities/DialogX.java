/*
 * Builds one pop-up Android dialog from a layout resource the caller supplies, and shows it as
 * soon as it is constructed. Each public dialog... method looks up views by fixed ids in that
 * layout, fills in text and hints, and attaches click listeners. The layout passed to the
 * constructor must therefore contain every id the chosen method touches; otherwise findViewById
 * returns null and the next call on it throws. The caller's listeners decide what happens on
 * accept, and only the private close and cancel helpers dismiss the dialog on their own. Typed
 * values are read back afterwards with getStringEditText.
 */
package dac.corp.ecodreams.Utilities;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import dac.corp.ecodreams.Ecodreams;
import dac.corp.ecodreams.Models.Address;
import dac.corp.ecodreams.R;

public class DialogX
{
    /**
     * The single Dialog that every method reads views from; it is set once in the constructor.
     */
    private Dialog dialog;
    /**
     * The feature request must come before setContentView, because Android rejects window features
     * once content has been added. The dialog is shown here, so the configuring methods run on a
     * dialog that is already visible.
     */
    public DialogX(Activity activity, int layout)
    {
        dialog= new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // A transparent window background means only the layout's own drawing shows around its
        // content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    public void show()
    {
        // Shows the same dialog again after a dismiss, with the views and listeners that were set
        // before.
        this.dialog.show();
    }

    public void dismiss()
    {
        this.dialog.dismiss();
    }



    public void setTitle(String title)
    {
        // Needs a TextView with id tv_title in the layout; several builder methods below call
        // this.
        TextView tv_title= dialog.findViewById(R.id.tv_title);
        tv_title.setText(title);
    }

    public void setAcceptText(String accept)
    {
        // Only changes the label; the builder methods set what a click does.
        Button bt_accept= dialog.findViewById(R.id.bt_accept);
        bt_accept.setText(accept);
    }

    /**
     * The id must name an EditText in this dialog.
     */
    public String getStringEditText(int id)
    {
        EditText et_dialog= dialog.findViewById(id);
        // Returns whatever is typed at the moment of the call, so read it inside the accept
        // listener rather than right after building the dialog.
        return et_dialog.getText().toString();
    }

    /**
     * Makes the bt_close image dismiss the dialog and do nothing else.
     */
    private void closeButton()
    {
        ImageView bt_close= dialog.findViewById(R.id.bt_close);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
    }
    /**
     * Hands the close click entirely to the caller's listener, so the dialog stays open unless
     * that listener dismisses it.
     */
    private void closeButton(View.OnClickListener close)
    {
        ImageView bt_close= dialog.findViewById(R.id.bt_close);
        bt_close.setOnClickListener(close);
    }
    /**
     * Takes the button id as a parameter; a click on that button only dismisses the dialog.
     */
    private void cancelButton(int cancel)
    {
        Button bt_cancel= dialog.findViewById(cancel);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
    }

    /**
     * Expects bt_camera and bt_galery to be ConstraintLayouts. Cancel is attached to the close
     * image only, and none of the three listeners dismisses the dialog by itself.
     */
    public void dialogImageEdit(View.OnClickListener camera, View.OnClickListener galery, View.OnClickListener cancel)
    {
        ConstraintLayout bt_camera= dialog.findViewById(R.id.bt_camera);
        ConstraintLayout bt_galery= dialog.findViewById(R.id.bt_galery);
        bt_camera.setOnClickListener(camera);
        bt_galery.setOnClickListener(galery);
        closeButton(cancel);
    }

    /**
     * Prefills et_edit_field with value and picks its input type, hint and title from field.
     * Cancel goes to both the close image and bt_cancel, and change goes to bt_accept.
     */
    public void dialogDataEdit(String field, String value, View.OnClickListener change, View.OnClickListener cancel)
    {
        Button bt_accept= dialog.findViewById(R.id.bt_accept);
        Button bt_cancel= dialog.findViewById(R.id.bt_cancel);
        EditText et_dialog= dialog.findViewById(R.id.et_edit_field);
        et_dialog.setText(value);

        // Case labels need compile-time constants, which is why Tags.EMAIL and Tags.NAME are
        // final, and a null field throws NullPointerException here. Example: field "email" gives
        // an email keyboard, the email string as hint, and a title made of the change string, a
        // space and the email string. Field "telefono" falls to default, with a plain text
        // keyboard and "telefono" itself as the hint and at the end of the title.
        switch (field)
        {
            case Tags.EMAIL:
                et_dialog.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                et_dialog.setHint(R.string.email);
                setTitle(Ecodreams.getContext().getResources().getString(R.string.change)+" "+Ecodreams.getContext().getResources().getString(R.string.email));
                break;
            case Tags.NAME:
                et_dialog.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                et_dialog.setHint(R.string.name);
                setTitle(Ecodreams.getContext().getResources().getString(R.string.change)+" "+Ecodreams.getContext().getResources().getString(R.string.name));
                break;
            default:
                et_dialog.setInputType(InputType.TYPE_CLASS_TEXT);
                et_dialog.setHint(field);
                setTitle(Ecodreams.getContext().getResources().getString(R.string.change)+" "+field);
                break;
        }

        closeButton(cancel);
        bt_cancel.setOnClickListener(cancel);
        bt_accept.setOnClickListener(change);
    }

    /**
     * bt_cancel only dismisses. send is attached to bt_accept and must dismiss the dialog itself
     * if it should close.
     */
    public void dialogMessage(String message, String accept, View.OnClickListener send)
    {
        TextView tv_message= dialog.findViewById(R.id.tv_message);
        Button bt_accept= dialog.findViewById(R.id.bt_accept);
        bt_accept.setText(accept);
        tv_message.setText(message);
        cancelButton(R.id.bt_cancel);
        bt_accept.setOnClickListener(send);
    }
    /**
     * Same as dialogMessage, plus a title and a close image that only dismisses.
     */
    public void dialogMessageWithTitle(String message, String accept, String title, View.OnClickListener send)
    {
        TextView tv_message= dialog.findViewById(R.id.tv_message);
        Button bt_accept= dialog.findViewById(R.id.bt_accept);
        bt_accept.setText(accept);
        tv_message.setText(message);
        setTitle(title);
        cancelButton(R.id.bt_cancel);
        closeButton();
        bt_accept.setOnClickListener(send);
    }
    /**
     * Unlike dialogMessageWithTitle, both buttons go to the caller's listeners and the close image
     * is not wired. The cancel label is a fixed literal rather than a string resource.
     */
    public void dialogMessageWithTitle2(String message, String accept, String title, View.OnClickListener send, View.OnClickListener cancel)
    {
        TextView tv_message= dialog.findViewById(R.id.tv_message);
        Button bt_accept= dialog.findViewById(R.id.bt_accept);
        Button bt_cancel= dialog.findViewById(R.id.bt_cancel);
        bt_accept.setText(accept);
        bt_cancel.setText("Cancelar");
        tv_message.setText(message);
        setTitle(title);
        bt_accept.setOnClickListener(send);
        bt_cancel.setOnClickListener(cancel);
    }

    /**
     * et_edit_field holds the old password and et_edit_field2 the new one; read them with
     * getStringEditText using those ids.
     */
    public void dialogEditPassword(View.OnClickListener send, View.OnClickListener cancel)
    {
        EditText et_old_password= dialog.findViewById(R.id.et_edit_field);
        EditText et_new_password= dialog.findViewById(R.id.et_edit_field2);
        Button bt_accept= dialog.findViewById(R.id.bt_accept);
        Button bt_cancel= dialog.findViewById(R.id.bt_cancel);
        setTitle(Ecodreams.getContext().getResources().getString(R.string.change_password));
        et_old_password.setHint(R.string.old_password);
        et_new_password.setHint(R.string.new_password);
        bt_cancel.setOnClickListener(cancel);
        bt_accept.setOnClickListener(send);
        closeButton(cancel);
        // The back key and outside touches no longer close it, so the dialog ends only through the
        // send or cancel listeners.
        dialog.setCancelable(false);
    }
    /**
     * Prefills the single field with email so the user can confirm or change it before send runs.
     */
    public void dialogRegeneratePassword(String email, View.OnClickListener send)
    {
        EditText et_email= dialog.findViewById(R.id.et_edit_field);
        et_email.setText(email);
        Button bt_send= dialog.findViewById(R.id.bt_accept);
        cancelButton(R.id.bt_cancel);
        closeButton();
        bt_send.setOnClickListener(send);
    }

    /**
     * Prefills only the email field of the address form; the other fields start as the layout
     * defines them.
     */
    public void dialogAddAddress(String email,View.OnClickListener send)
    {
        EditText et_email= dialog.findViewById(R.id.et_address_email);
        et_email.setText(email);
        Button bt_send= dialog.findViewById(R.id.bt_accept);
        cancelButton(R.id.bt_cancel);
        closeButton();
        bt_send.setOnClickListener(send);
    }

    /**
     * Copies eight Address fields into the matching EditTexts, one per id; a null address throws
     * on the first read.
     */
    public void dialogEditAddress(Address address, View.OnClickListener send)
    {
        EditText et_address_alias= dialog.findViewById(R.id.et_address_alias);
        et_address_alias.setText(address.alias);
        EditText et_address_email= dialog.findViewById(R.id.et_address_email);
        et_address_email.setText(address.email);
        EditText et_address_line= dialog.findViewById(R.id.et_address_line);
        et_address_line.setText(address.direccion);
        EditText et_address_tlf= dialog.findViewById(R.id.et_address_tlf);
        et_address_tlf.setText(address.telefono);
        EditText et_address_zip_code= dialog.findViewById(R.id.et_address_zip_code);
        et_address_zip_code.setText(address.codigo_postal);
        EditText et_address_city= dialog.findViewById(R.id.et_address_city);
        et_address_city.setText(address.poblacion);
        EditText et_address_province= dialog.findViewById(R.id.et_address_province);
        et_address_province.setText(address.provincia);
        EditText et_address_country= dialog.findViewById(R.id.et_address_country);
        et_address_country.setText(address.pais);
        Button bt_send= dialog.findViewById(R.id.bt_accept);
        cancelButton(R.id.bt_cancel);
        closeButton();
        bt_send.setOnClickListener(send);
    }
}

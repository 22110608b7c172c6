/*
 * Works like EditTextBackEvent but for the Material TextInputEditText, with its own listener type.
 * The back key is seen in onKeyPreIme before the keyboard handles it. The superclass still
 * processes the key afterwards, so the keyboard closes as usual.
 */
package dac.corp.ecodreams.Utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.google.android.material.textfield.TextInputEditText;

/**
 * A TextInputEditText that tells its listener when the keyboard is closed with the back key.
 */
public class EditTextInputBackEvent extends TextInputEditText {

    private EditTextInputImeBackListener listener;

    public EditTextInputBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Fires on key release only, so each back press reports once, and it does nothing until a
        // listener is set.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && listener != null) {
            listener.onImeBack(this, getText().toString());
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnEditTextImeBackListener(EditTextInputImeBackListener listener) {
        this.listener = listener;
    }
}

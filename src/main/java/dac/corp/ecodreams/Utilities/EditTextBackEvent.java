/*
 * onKeyPreIme sees keys before the soft keyboard does, so a back press while typing reaches the
 * listener with the field's current text. The event is then passed to the superclass, so the
 * keyboard still closes.
 */
package dac.corp.ecodreams.Utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that tells its listener when the keyboard is closed with the back key.
 */
public class EditTextBackEvent extends AppCompatEditText {

    private EditTextImeBackListener listener;

    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP counts, so one back press fires once instead of on both down and up.
        // Without a listener nothing is sent.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && listener != null) {
            listener.onImeBack(this, getText().toString());
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        this.listener = listener;
    }
}

/*
 * Single-method callback receiving an EditTextInputBackEvent and a text string.
 */
package dac.corp.ecodreams.Utilities;

public interface EditTextInputImeBackListener {
    void onImeBack(EditTextInputBackEvent ctrl, String text);
}

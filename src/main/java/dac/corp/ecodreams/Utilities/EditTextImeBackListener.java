/*
 * Single-method callback receiving an EditTextBackEvent and a text string.
 */
package dac.corp.ecodreams.Utilities;

public interface EditTextImeBackListener {
    void onImeBack(EditTextBackEvent ctrl, String text);
}

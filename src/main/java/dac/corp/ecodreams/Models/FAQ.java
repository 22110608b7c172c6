/*
 * Holds one question and answer read from JSON under Tags.TITULO and Tags.RESPUESTA, plus a
 * mutable visibility flag that changes only through setAnswerVisible.
 */
package dac.corp.ecodreams.Models;

import dac.corp.ecodreams.Utilities.Tags;

import org.json.JSONException;
import org.json.JSONObject;

public class FAQ {

    private String question;
    private String answer;
    private boolean answer_visible;

    public FAQ(JSONObject json){
        try {
            this.question = json.getString(Tags.TITULO);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.answer = json.getString(Tags.RESPUESTA);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A fresh FAQ always starts with its answer hidden, whatever the JSON holds.
        this.answer_visible = false;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public boolean isAnswerVisible() {
        return answer_visible;
    }

    public void setAnswerVisible(boolean answer_visible) {
        this.answer_visible = answer_visible;
    }
}

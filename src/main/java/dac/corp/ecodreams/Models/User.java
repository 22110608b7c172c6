/*
 * Holds a user profile read from a server JSON object and exposes it through read-only getters.
 * The no-argument constructor gives empty strings and zero counts. The JSON constructor reads each
 * key in its own try block, so a missing or mistyped key is logged and leaves that field null, or
 * 0 for balance and score. Only the photo getter changes its value, by adding Tags.MEDIA in front.
 */
package dac.corp.ecodreams.Models;

import dac.corp.ecodreams.Utilities.Tags;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    private String username;
    private String name;
    private String lastname;
    private String email;
    private String phone;
    private String photo;
    private String ranking;
    private String team;
    private String type;
    private int balance;
    private int score;

    /**
     * Blank placeholder: every getter returns an empty string or 0, except getPhoto, which returns
     * Tags.MEDIA alone.
     */
    public User(){
        username = "";
        name = "";
        lastname = "";
        email = "";
        phone = "";
        photo = "";
        ranking = "";
        team = "";
        type = "";
        balance = 0;
        score = 0;
    }

    /**
     * Unlike the no-argument constructor, string keys missing from jo stay null here, so callers
     * must handle null as well as "".
     */
    public User(JSONObject jo) {
        try {
            this.username = jo.getString(Tags.USERNAME);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.name = jo.getString("nombre");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.lastname = jo.getString(Tags.LASTNAME);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.email = jo.getString("email");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.phone = jo.getString(Tags.PHONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.photo = jo.getString(Tags.PHOTO);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // getInt throws when the value cannot be read as a number, which leaves score at 0;
            // balance below behaves the same way.
            this.score = jo.getInt(Tags.SCORE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.ranking = jo.getString(Tags.RANKING);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.balance = jo.getInt(Tags.BALANCE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.team = jo.getString(Tags.TEAM);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.type = jo.getString(Tags.TYPE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getUsername(){
        return this.username;
    }

    public String getName(){
        return this.name;
    }

    public String getLastname(){
        return this.lastname;
    }

    public String getEmail() { return this.email; }

    public String getPhone(){
        return this.phone;
    }

    public String getPhoto(){
        // The prefix is added on every call. A photo read as "a.jpg" returns Tags.MEDIA followed
        // by "a.jpg", and an unread photo returns the prefix followed by "null".
        return Tags.MEDIA+this.photo;
    }

    public String getRanking(){
        return this.ranking;
    }

    public String getTeam(){
        return this.team;
    }

    public String getType(){
        return this.type;
    }

    public int getBalance(){
        return this.balance;
    }

    public int getScore(){
        return this.score;
    }
}

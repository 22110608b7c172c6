package dac.corp.ecodreams.Models;

import dac.corp.ecodreams.Utilities.Tags;

import org.json.JSONObject;

/**
 * A delivery address of the user, as the server lists it; "comentario" holds the contact email.
 */
public class Address {

    public String pk, alias, email, direccion, telefono, codigo_postal, poblacion, provincia, pais;

    public Address(JSONObject json) {
        // optString gives "" for a missing key, so no field is ever null.
        pk = json.optString(Tags.PK);
        alias = json.optString(Tags.ALIAS);
        email = json.optString("comentario");
        direccion = json.optString(Tags.ADDRESS);
        telefono = json.optString(Tags.TLF_NUMBER);
        codigo_postal = json.optString(Tags.ZIP_CODE);
        poblacion = json.optString(Tags.CITY);
        provincia = json.optString(Tags.PROVINCE);
        pais = json.optString(Tags.COUNTRY);
    }
}

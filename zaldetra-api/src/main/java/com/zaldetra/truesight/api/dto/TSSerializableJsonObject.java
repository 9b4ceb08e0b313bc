/*
 * Carries an org.json JSONObject through Java serialization by writing it out as its JSON text and
 * parsing that text back into a new JSONObject on read.
 */
package com.zaldetra.truesight.api.dto;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TSSerializableJsonObject implements Serializable {

    JSONObject jsonObject; 
    private static final long serialVersionUID = 1L;
    
    public TSSerializableJsonObject(Object value) throws JSONException {
        // Builds from the value's bean-style getters; an argument whose static type is String
        // binds to the other constructor and is parsed as JSON text.
        jsonObject = new JSONObject(value);
    }
    
    public TSSerializableJsonObject(String value) throws JSONException {
        jsonObject = new JSONObject(value);
    }

    private void writeObject(ObjectOutputStream stream)
            throws IOException {
        if(jsonObject != null) {
            stream.writeObject(jsonObject.toString());
        }
    }

    private void readObject(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        String value = (String) stream.readObject();
        // If the stored text fails to parse, the error is printed and jsonObject stays null, so
        // toString then returns an empty string.
        try {
            jsonObject = new JSONObject(value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public JSONObject getJsonObject() {
        return jsonObject;
    }
    
    @Override
    public String toString() {
        return (jsonObject == null ? "" : jsonObject.toString());
    }
}

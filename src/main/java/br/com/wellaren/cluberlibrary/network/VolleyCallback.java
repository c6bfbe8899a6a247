/*
 * Callback pair for a webservice request: a parsed JSON result or an ErrorMessage.
 */
package br.com.wellaren.cluberlibrary.network;

import org.json.JSONException;
import org.json.JSONObject;

public interface VolleyCallback {
    void onSuccess(JSONObject result) throws JSONException;

    void onError(ErrorMessage error);
}

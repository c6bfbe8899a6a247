package br.com.wellaren.cluberlibrary.network;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Como VolleyCallback, recebendo de volta os parâmetros que o chamador passou com a requisição.
 */
public interface VolleyCallbackParams {
    void onSuccess(JSONObject result, Map<String, Object> params) throws JSONException;

    void onError(ErrorMessage error, Map<String, Object> params);
}

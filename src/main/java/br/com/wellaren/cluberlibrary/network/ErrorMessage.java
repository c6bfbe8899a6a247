/*
 * Error value passed from the network layer to callbacks, holding a numeric code and a text. It is
 * read from, or written as, a JSON object with Codigo and Mensagem keys. getMessageOrDefault lets
 * callers show the server text or their own fallback.
 */
package br.com.wellaren.cluberlibrary.network;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Erro devolvido pelo webservice: {"Codigo": 1, "Mensagem": "..."}. Sem código e sem mensagem é
 * um erro vazio (o servidor não respondeu).
 */
public class ErrorMessage {

    private int codigo;
    private String mensagem;

    public ErrorMessage() {
        this(0, "");
    }

    public ErrorMessage(int codigo, String mensagem) {
        this.codigo = codigo;
        this.mensagem = mensagem;
    }

    public static ErrorMessage parseJSON(JSONObject json) {
        // optInt and optString return 0 and an empty string for missing keys, so a body without
        // them gives an empty error.
        return new ErrorMessage(json.optInt("Codigo"), json.optString("Mensagem"));
    }

    public static JSONObject getJSON(int codigo, String mensagem) throws JSONException {
        return new JSONObject().put("Codigo", codigo).put("Mensagem", mensagem);
    }

    /**
     * True only when both parts are unset, as with the no-argument constructor.
     */
    public boolean isEmptyError() {
        return codigo == 0 && TextUtils.isEmpty(mensagem);
    }

    public String getMessageOrDefault(String defaultMessage) {
        return TextUtils.isEmpty(mensagem) ? defaultMessage : mensagem;
    }

    @Override
    public String toString() {
        return "ErrorMessage{codigo=" + codigo + ", mensagem='" + mensagem + "'}";
    }
}

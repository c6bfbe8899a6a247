/*
 * Volley request for the webservice. The constructor stores the parameters, the listener and the
 * encryption flag. Volley then calls getParams to build the form body, parseNetworkResponse on its
 * worker thread to turn the reply into a JSONObject, and deliverResponse to pass the result to the
 * listener. Failed replies first go through parseNetworkError, which puts the error body in as the
 * message.
 */
package br.com.wellaren.cluberlibrary.network;

import br.com.wellaren.cluberlibrary.util.CryptoSecurity;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requisição que envia os parâmetros como formulário (valores criptografados quando pedido) e
 * recebe um JSONObject. O corpo de uma resposta de erro vira a mensagem do VolleyError.
 */
public class VolleyHttpRequest extends Request<JSONObject> {

    private final Map<String, String> mParams;
    private final Response.Listener<JSONObject> mListener;
    private final boolean mEncrypt;

    public VolleyHttpRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, boolean bEncrypt) {
        super(method, url, errorListener);
        mParams = params;
        mListener = listener;
        mEncrypt = bEncrypt;
    }

    /**
     * Parâmetros nulos não vão no formulário.
     */
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        if (mParams != null) {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                // Entries with a null value are left out rather than sent empty. When encryption
                // is on, each value, but never a key, goes through CryptoSecurity.serverEncrypt.
                if (entry.getValue() != null) {
                    params.put(entry.getKey(), mEncrypt ? CryptoSecurity.serverEncrypt(entry.getValue()) : entry.getValue());
                }
            }
        }
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Uses the charset from the Content-Type header, or UTF-8 when there is none, and
            // keeps the cache headers with the result.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // A body that is not a JSON object, such as a bare array or plain text, becomes a
            // ParseError for the error listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            try {
                // The new VolleyError keeps only the body text as its message; the status code and
                // the original response are not carried over.
                return new VolleyError(new String(volleyError.networkResponse.data,
                        HttpHeaderParser.parseCharset(volleyError.networkResponse.headers, "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Without a response body, as on a timeout or with no connection, the original error
        // passes through unchanged.
        return volleyError;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }
}

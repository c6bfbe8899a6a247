/*
 * Wraps one process-wide Volley queue and sends JSON web-service requests through it, either
 * asynchronously with callbacks or synchronously through a future. Every send path does the same
 * steps in order: stop early if the configured server URL is marked "suspenso", optionally encrypt
 * the URL's own parameters, append the map entries as a query for GET, build a VolleyHttpRequest,
 * tag it and queue it. When a failure parses to an empty error, the same call is repeated once
 * against the backup base URL. Tags built by mountTag let cancelRequest remove matching queued
 * requests later.
 */
package br.com.wellaren.cluberlibrary.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import br.com.wellaren.cluberlibrary.AppConfig;
import br.com.wellaren.cluberlibrary.util.CryptoSecurity;
import br.com.wellaren.cluberlibrary.util.LogUtil;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class VolleyController {
    private static final String TAG = "VolleyController";

    /**
     * Shared instance, created lazily under the class lock in getInstance and never replaced
     * afterwards.
     */
    private static VolleyController mInstance;

    private Context   mContext;
    /**
     * Set in the constructor, so cancelAll can use the field directly instead of going through
     * getRequestQueue.
     */
    private RequestQueue mRequestQueue;

    private VolleyController(Context context) {
        mContext       = context.getApplicationContext();
        // mContext must be assigned first, because getRequestQueue builds the queue from it.
        mRequestQueue  = getRequestQueue();
    }

    /**
     * Only the first caller's application context is kept, so an Activity passed in is not
     * retained. Later callers get the same instance whatever context they pass.
     */
    public static synchronized VolleyController getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new VolleyController(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if(mRequestQueue == null) {
            // Below API 21 the queue uses a HurlStack with a custom socket factory; if that
            // factory throws while being created, the stack trace is printed and a default queue
            // is used instead, so a queue always exists.
            if(Build.VERSION.SDK_INT >= 21) {
                mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
            } else {
                try {
                    mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext(), new HurlStack(null, new TLSSocketFactory()));
                } catch (KeyManagementException | NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
                }
            }
        }
        return mRequestQueue;
    }

    public void addToRequestQueue(Request req) {
        getRequestQueue().add(req);
    }

    // Encrypts every query parameter value, or turns a trailing numeric path segment into an encrypted "id" parameter
    private String urlEncryptParams(String url) {
        // With a query, each "key=value" pair gets its value encrypted and then URL-encoded, and
        // the pairs are rejoined with "&" in their original order. For "/list?a=1&b", "a" gets an
        // encrypted value and "b" is kept as it is. A pair that does not split into exactly two
        // parts, such as "a=" or "k=x=y", is also kept raw.
        int iPos = url.indexOf("?");
        if(iPos >= 0) {
            String paramsEncrypted = url.substring(iPos).replace("?", "");
            String[] arrayParams = paramsEncrypted.split("&");
            paramsEncrypted = "";
            for(int i = 0; i < arrayParams.length; i++) {
                String param = arrayParams[i];
                String[] arrayKeyValue = param.split("=");
                paramsEncrypted = paramsEncrypted + (i == 0 ? "" : "&");
                if (arrayKeyValue.length == 2) {
                    String value = arrayKeyValue[1] == null ? "" : arrayKeyValue[1];
                    try {
                        // If UTF-8 encoding throws, value is never reassigned, so the plaintext
                        // value goes into the URL.
                        value = URLEncoder.encode(CryptoSecurity.serverEncrypt(value), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    paramsEncrypted += arrayKeyValue[0] + "=" + value;
                } else {
                    paramsEncrypted += param;
                }
            }

            if(!TextUtils.isEmpty(paramsEncrypted)) {
                // The query text after "?" is replaced by the rebuilt one; the path and the "?"
                // stay.
                url = url.replace(url.substring(iPos).replace("?", ""), paramsEncrypted);
            }
        } else {
            // Without a query, only a numeric last segment is changed: "/user/42" becomes
            // "/user?id=" followed by the encrypted and encoded "42". "/user/abc" and a URL ending
            // in "/" are returned unchanged, since isNumeric is false for both.
            iPos = url.lastIndexOf("/");
            if(iPos >= 0) {
                String paramEncrypted = url.substring(iPos).replace("/", "");
                if(StringUtils.isNumeric(paramEncrypted)) {
                    try {
                        paramEncrypted = URLEncoder.encode(CryptoSecurity.serverEncrypt(paramEncrypted), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    paramEncrypted = "?id=" + paramEncrypted;
                    url = url.substring(0, iPos) + paramEncrypted;
                }
            }
        }
        return url;
    }

    /**
     * Appends every map entry in its iteration order, after any query the URL already has; keys
     * are not encoded. A null value becomes an empty value. If encoding fails, the raw value is
     * used.
     */
    private String urlGetParams(String url, Map<String, String> params, boolean bEncrypt) {
        // The first entry adds "?" only when the URL has no query yet; every other entry adds "&".
        // For "/x" with {a=1, b=2} and no encryption, the result is "/x?a=1&b=2"; for "/x?id=E" it
        // is "/x?id=E&a=1&b=2".
        int iCount = 0;
        for(Map.Entry<String, String> entry: params.entrySet()) {
            String value;
            try {
                value = entry.getValue() == null ? "" :
                        URLEncoder.encode(bEncrypt ? CryptoSecurity.serverEncrypt(entry.getValue()) : entry.getValue(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                value = entry.getValue();
            }
            url = url + (iCount == 0 && !url.contains("?") ? "?" : "&") + entry.getKey() + "=" + value; iCount++;
        }

        return url;
    }

    //region CANCEL_ALL_REQUESTS
    private static boolean isWebApiOff(String url) {
        // Returns true only when the URL contains the configured base URL and that base URL
        // contains "suspenso". Callers then report an error or return null without queuing
        // anything.
        String serverUrlWebservices = AppConfig.Defaults.getServerUrlWebservices();
        if(url.contains(serverUrlWebservices) && serverUrlWebservices.contains("suspenso")) {
            LogUtil.d(TAG, "isWebApiOff: Cancelar o request.");
            return true;
        }
        return false;
    }
    //endregion

    private String mountTag(String sTagAdd, String sTag) {
        // Returns null only when both parts are empty; otherwise they are joined with "_", and a
        // null part appears as the text "null". For example, (null, "list") gives "null_list".
        // cancelRequest builds its tags the same way, so the two still match.
        return !(TextUtils.isEmpty(sTagAdd) && TextUtils.isEmpty(sTag)) ? sTagAdd + "_" + sTag : null;
    }

    /**
     * Never returns null: any failure while parsing gives a default ErrorMessage.
     */
    private ErrorMessage getErrorMessage(String sMessage) {
        ErrorMessage error;
        try {
            error = ErrorMessage.parseJSON(getJSONErrorMessage(sMessage));
        } catch (Exception e) {
            e.printStackTrace(); error = new ErrorMessage();
        }
        return error;
    }

    private JSONObject getJSONErrorMessage(String sMessage) throws JSONException {
        JSONObject jsonObjError;
        try {
            jsonObjError = new JSONObject(StringUtils.defaultString(sMessage));
        } catch (JSONException e) {
            // Non-JSON text, such as a plain network error message, or no message at all (a
            // timeout), becomes the default error object with code 0 and an empty message.
            e.printStackTrace(); jsonObjError = ErrorMessage.getJSON(0, "");
        }
        return jsonObjError;
    }

    /**
     * A JSONException thrown by onSuccess is turned into onError with a default error. A
     * NullPointerException, including one from a null callback, is only printed, so the caller
     * hears nothing.
     */
    private void callOnSuccess(VolleyCallback callback, JSONObject response) {
        try {
            callback.onSuccess(response);
        } catch (JSONException e) {
            e.printStackTrace(); callOnError(callback, new ErrorMessage());
        } catch(NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void callOnError(VolleyCallback callback, ErrorMessage error) {
        try {
            callback.onError(error);
        } catch(NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same handling as the plain callback, but callbackParams is passed on unchanged to onSuccess
     * and onError.
     */
    private void callOnSuccess(VolleyCallbackParams callback, JSONObject response, Map<String, Object> params) {
        try {
            callback.onSuccess(response, params);
        } catch (JSONException e) {
            e.printStackTrace(); callOnError(callback, new ErrorMessage(), params);
        } catch(NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void callOnError(VolleyCallbackParams callback, ErrorMessage error, Map<String, Object> params) {
        try {
            callback.onError(error, params);
        } catch(NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes null for both tag parts, so mountTag gives a null tag and the request cannot be
     * cancelled by tag. Encryption is on and this is not a backup attempt.
     */
    public void makeRequest(final int method, final String urlWebServices, final Map<String, String> params, VolleyCallback callback) {
        makeRequest(method, urlWebServices, params, callback, null, null);
    }

    /**
     * sTagAdd is null here, so the tag becomes "null_" followed by sTag.
     */
    public void makeRequest(final int method, final String urlWebServices, final Map<String, String> params, VolleyCallback callback, String sTag) {
        makeRequest(method, urlWebServices, params, callback, null, sTag, true, false);
    }

    public void makeRequest(final int method, final String urlWebServices, final Map<String, String> params, VolleyCallback callback, String sTagAdd, String sTag) {
        makeRequest(method, urlWebServices, params, callback, sTagAdd, sTag, true, false);
    }

    public void makeRequest(final int method, final String urlWebServices, final Map<String, String> params, final VolleyCallback callback, final String sTagAdd, final String sTag, final boolean bEncrypt, final boolean bBackup) {
        if(isWebApiOff(urlWebServices)) {
            callOnError(callback, new ErrorMessage()); return;
        }

        String urlFinal = urlWebServices;
        // The URL's own parameters are encrypted before the GET map entries are appended, so the
        // map values are encrypted only once, inside urlGetParams.
        if(bEncrypt) {
            urlFinal = urlEncryptParams(urlWebServices);
        }
        // For methods other than GET, the URL is not extended; the map goes only to
        // VolleyHttpRequest.
        if(method == Request.Method.GET) {
            urlFinal = urlGetParams(urlFinal, params, bEncrypt);
        }

        VolleyHttpRequest request = new VolleyHttpRequest(method,
                urlFinal, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callOnSuccess(callback, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A null or non-JSON message gives the default error object from
                        // getJSONErrorMessage.
                        ErrorMessage errorMessage = getErrorMessage(error.getMessage());
                        // The retry happens only when the error is empty, this is not already a
                        // backup attempt, and the original URL points at the configured server. It
                        // starts again from urlWebServices, not urlFinal, so encryption and GET
                        // parameters are applied once to the backup URL. Passing bBackup as true
                        // stops any further retry.
                        if(errorMessage.isEmptyError() && !bBackup && urlWebServices.contains(AppConfig.Defaults.getServerUrlWebservices())) {
                            LogUtil.d(TAG, "makeRequest: BACKUP");
                            String urlWebServicesBackup = urlWebServices.replace(AppConfig.Defaults.getServerUrlWebservices(), AppConfig.Defaults.SERVER_URL_WEBSERVICES_BACKUP);
                            makeRequest(method, urlWebServicesBackup, params, callback, sTagAdd, sTag, bEncrypt, true);
                        } else {
                            callOnError(callback, errorMessage);
                        }
                    }
                },
                bEncrypt);

        // The tag may be null. It is set before queuing so that cancelAll can match it.
        request.setTag(mountTag(sTagAdd, sTag));
        addToRequestQueue(request);
        LogUtil.v(TAG, "Request: " + method + " | " + request.getTag() + " | " + urlFinal);
    }

    public void makeRequest(final int method, final String urlWebServices, final Map<String, String> params, VolleyCallbackParams callback, Map<String, Object> callbackParams, String sTag) {
        makeRequest(method, urlWebServices, params, callback, callbackParams, null, sTag, true, false);
    }

    public void makeRequest(final int method, final String urlWebServices, final Map<String, String> params, VolleyCallbackParams callback, Map<String, Object> callbackParams, String sTagAdd, String sTag) {
        makeRequest(method, urlWebServices, params, callback, callbackParams, sTagAdd, sTag, true, false);
    }

    /**
     * Same flow as the VolleyCallback version, except that callbackParams goes with every
     * callback, including those from the backup retry.
     */
    public void makeRequest(final int method, final String urlWebServices, final Map<String, String> params, final VolleyCallbackParams callback, final Map<String, Object> callbackParams, final String sTagAdd, final String sTag, final boolean bEncrypt, final boolean bBackup) {
        if(isWebApiOff(urlWebServices)) {
            callOnError(callback, new ErrorMessage(), callbackParams); return;
        }

        String urlFinal = urlWebServices;
        if(bEncrypt) {
            urlFinal = urlEncryptParams(urlWebServices);
        }
        if(method == Request.Method.GET) {
            urlFinal = urlGetParams(urlFinal, params, bEncrypt);
        }

        VolleyHttpRequest request = new VolleyHttpRequest(method,
                urlFinal, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callOnSuccess(callback, response, callbackParams);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ErrorMessage errorMessage = getErrorMessage(error.getMessage());
                        if(errorMessage.isEmptyError() && !bBackup && urlWebServices.contains(AppConfig.Defaults.getServerUrlWebservices())) {
                            LogUtil.d(TAG, "makeRequest: BACKUP");
                            String urlWebServicesBackup = urlWebServices.replace(AppConfig.Defaults.getServerUrlWebservices(), AppConfig.Defaults.SERVER_URL_WEBSERVICES_BACKUP);
                            makeRequest(method, urlWebServicesBackup, params, callback, callbackParams, sTagAdd, sTag, bEncrypt, true);
                        } else {
                            callOnError(callback, errorMessage, callbackParams);
                        }
                    }
                },
                bEncrypt);

        request.setTag(mountTag(sTagAdd, sTag));
        addToRequestQueue(request);
        LogUtil.v(TAG, "Request: " + method + " | " + request.getTag() + " | " + urlFinal);
    }

    public void cancelRequest(String sTag) {
        cancelRequest(null, sTag);
    }

    /**
     * Each tag is joined with sTagAdd just as at request time. If both are empty, mountTag gives
     * null and cancelAll throws IllegalArgumentException. With no sTags, nothing is cancelled and
     * the call is only logged.
     */
    public void cancelRequest(String sTagAdd, final String... sTags) {
        for (String sTag : sTags)
            cancelAll(mountTag(sTagAdd, sTag));

        LogUtil.v(TAG, "Cancel Request: " + sTagAdd + " " + Arrays.toString(sTags));
    }

    private void cancelAll(final Object tag) {
        if (tag == null) throw new IllegalArgumentException("Cannot cancelAll with a null tag");
        // Uses equals, so String tags match by content; requests without a tag never match.
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return (request.getTag() != null && request.getTag().equals(tag));
            }
        });
    }

    /**
     * Encryption is on and this is not a backup attempt.
     */
    public JSONObject synchronousRequest(final int method, final String urlWebServices, final Map<String, String> params, String sTagAdd, String sTag) {
        return synchronousRequest(method, urlWebServices, params, sTagAdd, sTag, true, false);
    }

    public JSONObject synchronousRequest(final int method, final String urlWebServices, final Map<String, String> params, String sTagAdd, String sTag, boolean bEncrypt) {
        return synchronousRequest(method, urlWebServices, params, sTagAdd, sTag, bEncrypt, false);
    }

    public JSONObject synchronousRequest(final int method, final String urlWebServices, final Map<String, String> params, String sTagAdd, String sTag, boolean bEncrypt, boolean bBackup) {
        if(isWebApiOff(urlWebServices)) return null;

        String urlFinal = urlWebServices;
        if(bEncrypt) {
            urlFinal = urlEncryptParams(urlWebServices);
        }
        if(method == Request.Method.GET) {
            urlFinal = urlGetParams(urlFinal, params, bEncrypt);
        }

        // The future is both the listener and the error listener. get() blocks the caller with no
        // timeout. Volley delivers results through the main thread by default, so calling this on
        // the main thread would never return.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        VolleyHttpRequest request = new VolleyHttpRequest(method,
                urlFinal, params,
                future,
                future,
                bEncrypt);

        request.setTag(mountTag(sTagAdd, sTag));
        addToRequestQueue(request);
        LogUtil.v(TAG, "Request (Sync): " + method + " | " + request.getTag() + " | " + urlFinal);

        try {
            return future.get();
        } catch (InterruptedException | ExecutionException e) {
            // Only failures caused by a VolleyError are handled. Any other failure, including an
            // interruption, falls through to return null.
            if(e.getCause() instanceof VolleyError) {
                VolleyError volleyError = (VolleyError)e.getCause();
                try {
                    ErrorMessage errorMessage = getErrorMessage(volleyError.getMessage());
                    if(errorMessage.isEmptyError() && !bBackup && urlWebServices.contains(AppConfig.Defaults.getServerUrlWebservices())) {
                        LogUtil.d(TAG, "synchronousRequest: BACKUP");
                        String urlWebServicesBackup = urlWebServices.replace(AppConfig.Defaults.getServerUrlWebservices(), AppConfig.Defaults.SERVER_URL_WEBSERVICES_BACKUP);
                        // The backup call runs synchronously on this thread, and its result, or
                        // its null, is returned directly.
                        return synchronousRequest(method, urlWebServicesBackup, params, sTagAdd, sTag, bEncrypt, true);
                    } else {
                        // The error comes back as a JSON object rather than null, or as the
                        // default code 0 object when the message is not JSON. Callers must tell
                        // this apart from a real response.
                        return getJSONErrorMessage(volleyError.getMessage());
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // Null means the server is marked "suspenso", the wait failed without a VolleyError, or
        // the error JSON could not be built.
        return null;
    }
}

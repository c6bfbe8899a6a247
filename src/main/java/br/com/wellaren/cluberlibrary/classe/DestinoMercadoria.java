/*
 * Wraps one Destino for a goods delivery and is built from server JSON by decodeJson.
 */
package br.com.wellaren.cluberlibrary.classe;

import com.google.gson.GsonBuilder;

import java.io.Serializable;

public class DestinoMercadoria implements Serializable {
    public static final String EXTRA_KEY = DestinoMercadoria.class.getName();

    private Destino objDestino;

    public Destino getObjDestino() {
        return objDestino;
    }

    /**
     * Gson reads dates in yyyy-MM-dd'T'HH:mm:ss form and throws JsonSyntaxException on malformed
     * JSON.
     */
    public static DestinoMercadoria decodeJson(String json) {
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create()
                .fromJson(json, DestinoMercadoria.class);
    }
}

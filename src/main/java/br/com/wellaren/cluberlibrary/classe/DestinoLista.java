/*
 * Lightweight route point for list screens, holding only latitude and longitude as text.
 */
package br.com.wellaren.cluberlibrary.classe;

import java.io.Serializable;

public class DestinoLista implements Serializable {
    private String Lat;
    private String Lon;

    public String getLat() {
        return Lat;
    }

    public String getLon() {
        return Lon;
    }
}

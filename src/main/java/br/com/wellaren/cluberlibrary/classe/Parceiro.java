/*
 * Serializable partner position, holding latitude and longitude as doubles with read-only getters.
 */
package br.com.wellaren.cluberlibrary.classe;

import java.io.Serializable;

public class Parceiro implements Serializable {
    private double Latitude;
    private double Longitude;

    public double getLatitude() {
        return Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }
}

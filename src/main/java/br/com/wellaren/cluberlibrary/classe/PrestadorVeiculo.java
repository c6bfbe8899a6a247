/*
 * Service provider and vehicle data for a solicitation: name, photo, rating, vehicle description,
 * plate and level type, all read-only. EXTRA_KEY, which is the class name, is the key for passing
 * the object between screens as a serializable extra.
 */
package br.com.wellaren.cluberlibrary.classe;

import java.io.Serializable;

public class PrestadorVeiculo implements Serializable {
    public static final String EXTRA_KEY = PrestadorVeiculo.class.getName();

    private String PrestadorNome;
    private String Foto;
    private double Nota;
    private String VeiculoDesc;
    private String Placa;
    private long TipoNivelID;

    public String getPrestadorNome() {
        return PrestadorNome;
    }

    public String getFoto() {
        return Foto;
    }

    public double getNota() {
        return Nota;
    }

    public String getVeiculoDesc() {
        return VeiculoDesc;
    }

    public String getPlaca() {
        return Placa;
    }

    public long getTipoNivelID() {
        return TipoNivelID;
    }
}

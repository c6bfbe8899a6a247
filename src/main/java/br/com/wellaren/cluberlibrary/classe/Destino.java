/*
 * Serializable destination of a solicitation: address, coordinates kept as strings, postal code,
 * place identifier, contact data, and estimated distance and time. Gson fills these fields from
 * server JSON by their names. fromOrigem turns a Solicitacao's origin into a Destino, so the
 * origin can be handled like any other stop. getLatLng parses the string coordinates into a map
 * point.
 */
package br.com.wellaren.cluberlibrary.classe;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class Destino implements Serializable {
    public static final String EXTRA_KEY = Destino.class.getName();

    private long DestinoID;
    private long SolicitacaoID;
    private String DestinoEndereco;
    /**
     * Latitude and longitude are stored as text. getLatLng parses them, so they must hold decimal
     * numbers written with a dot, such as -23.55.
     */
    private String Lat;
    private String Lon;
    private String CEP;
    private String PlaceID;
    private long MapsApiID;
    private String CidadeDesc;
    private String EstadoSigla;
    private String Observacao;
    private String NomeContato;
    private String CelularContato;
    private String EmailContato;
    private double DistanciaEstimada;
    private double TempoEstimado;
    private Regiao objRegiao;

    /**
     * O endereço de origem de uma solicitação como Destino.
     */
    static Destino fromOrigem(Solicitacao objSolicitacao) {
        // Copies only origin data and contact fields. DestinoID stays 0, and city, state, region
        // and the estimates keep their defaults of null or 0.
        Destino objDestino = new Destino();
        objDestino.SolicitacaoID = objSolicitacao.getSolicitacaoID();
        objDestino.DestinoEndereco = objSolicitacao.getOrigemEndereco();
        objDestino.Lat = objSolicitacao.getOrigemLat();
        objDestino.Lon = objSolicitacao.getOrigemLon();
        objDestino.CEP = objSolicitacao.getOrigemCEP();
        objDestino.PlaceID = objSolicitacao.getOrigemPlaceID();
        objDestino.MapsApiID = objSolicitacao.getMapsApiID();
        objDestino.Observacao = objSolicitacao.getOrigemObservacao();
        objDestino.NomeContato = objSolicitacao.getNomeContato();
        objDestino.CelularContato = objSolicitacao.getCelularContato();
        objDestino.EmailContato = objSolicitacao.getEmailContato();
        return objDestino;
    }

    public long getDestinoID() {
        return DestinoID;
    }

    public void setDestinoID(long destinoID) {
        DestinoID = destinoID;
    }

    public void setSolicitacaoID(long solicitacaoID) {
        SolicitacaoID = solicitacaoID;
    }

    public String getDestinoEndereco() {
        return DestinoEndereco;
    }

    public String getLat() {
        return Lat;
    }

    public String getLon() {
        return Lon;
    }

    public String getCEP() {
        return CEP;
    }

    public String getPlaceID() {
        return PlaceID;
    }

    public long getMapsApiID() {
        return MapsApiID;
    }

    public String getCidadeDesc() {
        return CidadeDesc;
    }

    public String getEstadoSigla() {
        return EstadoSigla;
    }

    public String getObservacao() {
        return Observacao;
    }

    public String getNomeContato() {
        return NomeContato;
    }

    public String getCelularContato() {
        return CelularContato;
    }

    public String getEmailContato() {
        return EmailContato;
    }

    public Regiao getObjRegiao() {
        return objRegiao;
    }

    public LatLng getLatLng() {
        // Double.parseDouble throws NumberFormatException on non-numeric text, and
        // NullPointerException when Lat or Lon is null.
        return new LatLng(Double.parseDouble(Lat), Double.parseDouble(Lon));
    }

    /**
     * Replaces all four contact fields at once; a null argument clears that field.
     */
    public void setDadosComplementares(String observacao, String nomeContato, String celularContato, String emailContato) {
        Observacao = observacao;
        NomeContato = nomeContato;
        CelularContato = celularContato;
        EmailContato = emailContato;
    }

    /**
     * Stores both values as given, with no unit conversion. These fields have no getter in this
     * class.
     */
    public void setDistanciaETempo(double distanciaEstimada, double tempoEstimado) {
        DistanciaEstimada = distanciaEstimada;
        TempoEstimado = tempoEstimado;
    }
}

/*
 * Holds one service request as a Serializable object that can be passed through intent extras. The
 * status predicates compare the single StatusSolicitacaoID against fixed codes; isHistorico's
 * codes 4 to 10 do not overlap the codes 2, 3 and 12 used by the other predicates, so a request is
 * never both historical and waiting or travelling. Origin coordinates are stored as strings and
 * parsed on demand into a LatLng. The text helpers treat TempoTotal as minutes and DistanciaTotal
 * as kilometres. Status, provider and the any-address flag are the only fields with setters, so
 * only those can change after construction.
 */
package br.com.wellaren.cluberlibrary.classe;

import br.com.wellaren.cluberlibrary.util.AppUtil;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.Date;

public class Solicitacao implements Serializable {
    /**
     * Same value as the class's fully qualified name, but written as a literal, so it does not
     * follow a rename or move.
     */
    public static final String EXTRA_KEY = "br.com.wellaren.cluberlibrary.classe.Solicitacao";
    public static final String EXTRA_TIPO_SOLICITACAO = "EXTRA_TIPO_SOLICITACAO";
    public static final String EXTRA_STATUS_SOLICITACAO_ID = "EXTRA_STATUS_SOLICITACAO_ID";
    public static final String EXTRA_SOLICITACAO_ID = "EXTRA_SOLICITACAO_ID";

    protected long SolicitacaoID;
    protected long StatusSolicitacaoID;
    protected long ServicoItemID;
    protected long ServicoID;
    protected Date DataHoraCriacao;
    protected double DistanciaEstimada;
    protected double DistanciaTotal;
    protected double TempoEstimado;
    protected double TempoTotal;
    protected long ClienteID;
    protected long PrestadorID;
    protected Date DataHoraInicio;
    protected Date DataHoraFim;
    protected String OrigemCEP;
    /**
     * Kept as text; getOrigemLatLng parses them each time it is called.
     */
    protected String
            OrigemLat,
            OrigemLon;
    protected String OrigemEndereco;
    protected String OrigemObservacao;
    protected String OrigemPlaceID;
    protected long MapsApiID;
    protected String DevolucaoObjeto;
    protected Date DataHoraPrestadorAceitou;
    protected int TrajetoAlterado;
    protected int PrestadorAlterado;
    protected boolean PrestadorChegouOrigem;
    private String NomeContato;
    private String EmailContato;
    private String CelularContato;
    private Date DataHoraColeta;
    private boolean EntregaQualquerEndereco;

    /**
     * Has no setter in this class, so only whatever fills the fields when the object is built sets
     * it.
     */
    private boolean Pausado;

    public long getSolicitacaoID() {
        return SolicitacaoID;
    }

    public long getStatusSolicitacaoID() {
        return StatusSolicitacaoID;
    }

    public long getServicoItemID() {
        return ServicoItemID;
    }

    public long getServicoID() {
        return ServicoID;
    }

    public Date getDataHoraCriacao() {
        return DataHoraCriacao;
    }

    public double getDistanciaEstimada() {
        return DistanciaEstimada;
    }

    public double getDistanciaTotal() {
        return DistanciaTotal;
    }

    public double getTempoEstimado() {
        return TempoEstimado;
    }

    public double getTempoTotal() {
        return TempoTotal;
    }

    public long getClienteID() {
        return ClienteID;
    }

    public long getPrestadorID() {
        return PrestadorID;
    }

    public Date getDataHoraInicio() {
        return DataHoraInicio;
    }

    public Date getDataHoraFim() {
        return DataHoraFim;
    }

    public String getOrigemCEP() {
        return OrigemCEP;
    }

    public String getOrigemLat() {
        return OrigemLat;
    }

    public String getOrigemLon() {
        return OrigemLon;
    }

    public String getOrigemEndereco() {
        return OrigemEndereco;
    }

    public String getOrigemObservacao() {
        return OrigemObservacao;
    }

    public String getOrigemPlaceID() {
        return OrigemPlaceID;
    }

    public long getMapsApiID() {
        return MapsApiID;
    }

    public String getDevolucaoObjeto() {
        return DevolucaoObjeto;
    }

    public Date getDataHoraPrestadorAceitou() {
        return DataHoraPrestadorAceitou;
    }

    public int getTrajetoAlterado() {
        return TrajetoAlterado;
    }

    public int getPrestadorAlterado() {
        return PrestadorAlterado;
    }

    public boolean getPrestadorChegouOrigem() {
        return PrestadorChegouOrigem;
    }

    public String getNomeContato() {
        return NomeContato;
    }

    public String getEmailContato() {
        return EmailContato;
    }

    public String getCelularContato() {
        return CelularContato;
    }

    public Date getDataHoraColeta() {
        return DataHoraColeta;
    }

    public void setStatusSolicitacaoID(long statusSolicitacaoID) {
        StatusSolicitacaoID = statusSolicitacaoID;
    }

    public void setPrestadorID(long prestadorID) {
        PrestadorID = prestadorID;
    }

    public boolean getEntregaQualquerEndereco() {
        return EntregaQualquerEndereco;
    }

    public void setEntregaQualquerEndereco(boolean entregaQualquerEndereco) {
        EntregaQualquerEndereco = entregaQualquerEndereco;
    }

    /**
     * Prints only the identifiers, times, distances and origin fields; contact data, status flags
     * and Pausado are left out.
     */
    @Override
    public String toString() {
        return "Solicitacao{" +
                "SolicitacaoID=" + SolicitacaoID +
                ", StatusSolicitacaoID=" + StatusSolicitacaoID +
                ", ServicoItemID=" + ServicoItemID +
                ", ServicoID=" + ServicoID +
                ", DataHoraCriacao=" + DataHoraCriacao +
                ", DistanciaEstimada=" + DistanciaEstimada +
                ", DistanciaTotal=" + DistanciaTotal +
                ", TempoEstimado=" + TempoEstimado +
                ", TempoTotal=" + TempoTotal +
                ", ClienteID=" + ClienteID +
                ", PrestadorID=" + PrestadorID +
                ", DataHoraInicio=" + DataHoraInicio +
                ", DataHoraFim=" + DataHoraFim +
                ", OrigemCEP='" + OrigemCEP + '\'' +
                ", OrigemLat='" + OrigemLat + '\'' +
                ", OrigemLon='" + OrigemLon + '\'' +
                ", OrigemEndereco='" + OrigemEndereco + '\'' +
                '}';
    }

    public LatLng getOrigemLatLng() {
        // Double.parseDouble throws NullPointerException if either coordinate is null and
        // NumberFormatException if it is not a number, so callers need both values to be present
        // and numeric.
        return new LatLng(Double.parseDouble(OrigemLat), Double.parseDouble(OrigemLon));
    }

    public boolean isAguardando() {
        return StatusSolicitacaoID == 2;
    }

    public boolean isViagem() {
        return StatusSolicitacaoID == 3;
    }

    public boolean isEntregaAnalisePagamento() {
        return StatusSolicitacaoID == 12;
    }

    public boolean isPausado() {
        return Pausado;
    }

    public String getTempoTotalText() {
        // The cast truncates fractional minutes, so 59.9 becomes "59 min".
        return minutesToString((int) TempoTotal);
    }

    public String getDistanciaTotalText() {
        return kmToString(DistanciaTotal);
    }

    /**
     * Below 60 it returns plain minutes; otherwise it splits into hours and remainder, so 125
     * gives "2 h 5 min".
     */
    private String minutesToString(int totalMinutos) {
        if (totalMinutos < 60) {
            return totalMinutos + " min";
        }

        return String.format("%d h %d min", totalMinutos / 60, (totalMinutos % 60));
    }

    /**
     * Below 0.1 km it shows whole metres with the fraction truncated, so 0.0456 gives "45 m".
     * Larger distances are formatted in km through AppUtil.formatDecimal.
     */
    private String kmToString(double distanciaTotalKm) {
        if (distanciaTotalKm < 0.1) {
            return (int) (distanciaTotalKm * 1000) + " m";
        }

        return AppUtil.formatDecimal(distanciaTotalKm, 0, 1) + " km";
    }

    /**
     * The 100 m threshold matches kmToString's 0.1 km threshold, so both switch units at the same
     * distance.
     */
    private String metersToString(int distanciaTotalMts) {
        if (distanciaTotalMts < 100) {
            return distanciaTotalMts + " m";
        }

        return AppUtil.formatDecimal(((float) distanciaTotalMts / 1000), 0, 1) + " km";
    }

    /**
     * True for status codes 4 through 10 inclusive; every other code, including 0, gives false.
     */
    public boolean isHistorico() {
        return StatusSolicitacaoID == 4 || StatusSolicitacaoID == 5 ||
                StatusSolicitacaoID == 6 || StatusSolicitacaoID == 7 || StatusSolicitacaoID == 8 ||
            StatusSolicitacaoID == 9 || StatusSolicitacaoID == 10;
    }
}

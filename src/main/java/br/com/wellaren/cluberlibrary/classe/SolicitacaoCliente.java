package br.com.wellaren.cluberlibrary.classe;

import android.content.Context;

import br.com.wellaren.cluberlibrary.R;

import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.List;

/**
 * Solicitação completa do cliente: a solicitação, seus destinos, a forma de pagamento e o valor.
 */
public class SolicitacaoCliente implements Serializable {
    public static final String EXTRA_KEY = SolicitacaoCliente.class.getName();

    private Solicitacao objSolicitacao;
    private List<Destino> lstDestino;
    private FormaPagamento objFormaPagamento;
    private double ValorTotal;
    private double ValorTaxaCancelamento;

    public Solicitacao getObjSolicitacao() {
        return objSolicitacao;
    }

    public List<Destino> getLstDestino() {
        return lstDestino;
    }

    public FormaPagamento getObjFormaPagamento() {
        return objFormaPagamento;
    }

    public double getValorTotal() {
        return ValorTotal;
    }

    /**
     * O aviso da taxa cobrada ao cancelar, ou null quando não há taxa.
     */
    public String getMsgTaxaCancelamento(Context context) {
        if (ValorTaxaCancelamento <= 0) return null;

        return context.getString(R.string.msg_taxa_cancelamento, context.getString(R.string.moeda), ValorTaxaCancelamento);
    }

    public static SolicitacaoCliente decodeJson(String json) {
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create()
                .fromJson(json, SolicitacaoCliente.class);
    }
}

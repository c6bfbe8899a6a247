package br.com.wellaren.cluberlibrary.classe;

import br.com.wellaren.cluberlibrary.util.AppUtil;

import java.io.Serializable;

/**
 * Valor de recarga de saldo. Desconto é a porcentagem descontada do crédito no valor a pagar.
 */
public class ValorRecarga implements Serializable {
    private long ValorRecargaID;
    private double ValorCredito;
    private double Desconto;
    private String Mensagem;

    public long getValorRecargaID() {
        return ValorRecargaID;
    }

    public double getValorCredito() {
        return ValorCredito;
    }

    public double getDesconto() {
        return Desconto;
    }

    public String getMensagem() {
        return Mensagem;
    }

    /** Exemplo: Desconto 12.5 dá "12,5%" em português. */
    public String getDescontoPorcentagemText() {
        return AppUtil.formatDecimal(Desconto, 0, 2) + "%";
    }

    /** Exemplo: crédito 50 com 10% de desconto dá 45. */
    public double getValorPagar() {
        return ValorCredito - ValorCredito * Desconto / 100;
    }
}

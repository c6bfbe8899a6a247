package br.com.wellaren.cluberlibrary.classe;

import java.io.Serializable;

/**
 * Cálculo do valor de um item de serviço para a corrida ou entrega.
 */
public class CalculoServicoItem implements Serializable {
    private long ServicoItemID;
    private String ServicoNome;
    private String Icone;
    private boolean Disponivel;
    /** Valor calculado antes da tarifa mínima e do saldo pendente */
    private double ValorAux;
    private double ValorMinimo;
    /** Valor sem promoção, como o servidor calculou */
    private double ValorTotal;
    private double SaldoPendente;
    private double FatorTabelaDinamicaAux;
    private double ValorCashBack;
    private Promocao objPromocao;
    private FormaPagamento objFormaPagamento;

    public long getServicoItemID() {
        return ServicoItemID;
    }

    public String getServicoNome() {
        return ServicoNome;
    }

    public String getIcone() {
        return Icone;
    }

    public boolean isDisponivel() {
        return Disponivel;
    }

    public double getValorAux() {
        return ValorAux;
    }

    public double getValorMinimo() {
        return ValorMinimo;
    }

    public double getSaldoPendente() {
        return SaldoPendente;
    }

    public double getFatorTabelaDinamicaAux() {
        return FatorTabelaDinamicaAux;
    }

    public double getValorCashBack() {
        return ValorCashBack;
    }

    public void setObjFormaPagamento(FormaPagamento objFormaPagamento) {
        this.objFormaPagamento = objFormaPagamento;
    }

    /**
     * Com uma promoção válida para a forma de pagamento escolhida, o valor com o desconto (e o
     * saldo pendente); senão o valor calculado pelo servidor.
     */
    public double getValorTotal() {
        if (objPromocao != null && objPromocao.isValido(objFormaPagamento)) {
            return objPromocao.getValorComDesconto(this, true);
        }
        return ValorTotal;
    }
}

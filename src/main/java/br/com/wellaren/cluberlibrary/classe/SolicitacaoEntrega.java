/*
 * Delivery solicitation held on the app side: the solicitation identifier, the origin as a Destino
 * and the vehicle grouping. fromSolicitacaoCliente derives one from a decoded
 * SolicitacaoClienteEntrega by copying the ID, converting the origin and taking the grouping.
 */
package br.com.wellaren.cluberlibrary.classe;

import java.io.Serializable;

/**
 * Solicitação de entrega em montagem no aplicativo: a origem e o agrupamento de veículos; o ID é 0
 * até o servidor criá-la.
 */
public class SolicitacaoEntrega implements Serializable {
    public static final String EXTRA_KEY = SolicitacaoEntrega.class.getName();

    private long SolicitacaoID;
    private Destino objOrigemEndereco;
    private AgrupamentoVeiculo objAgrupamentoVeiculo;

    public long getSolicitacaoId() {
        return SolicitacaoID;
    }

    public Destino getObjOrigemEndereco() {
        return objOrigemEndereco;
    }

    public AgrupamentoVeiculo getObjAgrupamentoVeiculo() {
        return objAgrupamentoVeiculo;
    }

    /**
     * Needs a non-null argument whose getObjSolicitacao is also non-null; otherwise it throws
     * NullPointerException on the first line.
     */
    public static SolicitacaoEntrega fromSolicitacaoCliente(SolicitacaoClienteEntrega objClienteEntrega) {
        SolicitacaoEntrega objSolicitacaoEntrega = new SolicitacaoEntrega();
        objSolicitacaoEntrega.SolicitacaoID = objClienteEntrega.getObjSolicitacao().getSolicitacaoID();
        // The origin goes through Destino.fromOrigem, so it carries the solicitation's ID and
        // origin data but has DestinoID 0. The grouping object is shared by reference, not copied.
        objSolicitacaoEntrega.objOrigemEndereco = Destino.fromOrigem(objClienteEntrega.getObjSolicitacao());
        objSolicitacaoEntrega.objAgrupamentoVeiculo = objClienteEntrega.getObjAgrupamentoVeiculo();
        return objSolicitacaoEntrega;
    }
}

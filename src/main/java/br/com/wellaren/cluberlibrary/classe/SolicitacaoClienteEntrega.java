/*
 * Delivery variant of SolicitacaoCliente that adds the chosen vehicle grouping. Its own static
 * decodeJson hides the parent's, so JSON decoded here becomes this subclass with all inherited
 * fields filled.
 */
package br.com.wellaren.cluberlibrary.classe;

import com.google.gson.GsonBuilder;

/**
 * Solicitação de entrega do cliente, com o agrupamento de veículos escolhido.
 */
public class SolicitacaoClienteEntrega extends SolicitacaoCliente {
    private AgrupamentoVeiculo objAgrupamentoVeiculo;

    public AgrupamentoVeiculo getObjAgrupamentoVeiculo() {
        return objAgrupamentoVeiculo;
    }

    public static SolicitacaoClienteEntrega decodeJson(String json) {
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create()
                .fromJson(json, SolicitacaoClienteEntrega.class);
    }
}

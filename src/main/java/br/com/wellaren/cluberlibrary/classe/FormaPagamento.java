/*
 * Payment method with type identifier, description and icon, read-only and serializable so it can
 * travel inside solicitation objects.
 */
package br.com.wellaren.cluberlibrary.classe;

import java.io.Serializable;

public class FormaPagamento implements Serializable {
    private long TipoPagamentoID;
    private String Descricao;
    private String Icone;

    public long getTipoPagamentoID() {
        return TipoPagamentoID;
    }

    public String getDescricao() {
        return Descricao;
    }

    public String getIcone() {
        return Icone;
    }
}

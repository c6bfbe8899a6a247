/*
 * Serializable holder for a vehicle grouping identifier, exposed read-only through its getter.
 */
package br.com.wellaren.cluberlibrary.classe;

import java.io.Serializable;

public class AgrupamentoVeiculo implements Serializable {
    private long AgrupamentoVeiculoID;

    public long getAgrupamentoVeiculoID() {
        return AgrupamentoVeiculoID;
    }
}

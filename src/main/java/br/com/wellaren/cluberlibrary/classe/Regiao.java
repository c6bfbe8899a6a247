/*
 * Serializable region record with a single boolean, EntregaQualquerEndereco, read through its
 * getter.
 */
package br.com.wellaren.cluberlibrary.classe;

import java.io.Serializable;

public class Regiao implements Serializable {
    private boolean EntregaQualquerEndereco;

    public boolean getEntregaQualquerEndereco() {
        return EntregaQualquerEndereco;
    }
}

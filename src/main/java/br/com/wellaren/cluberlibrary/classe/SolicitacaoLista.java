package br.com.wellaren.cluberlibrary.classe;

import java.util.List;

/**
 * Solicitação como aparece nas listas, com os pontos do trajeto.
 */
public class SolicitacaoLista extends Solicitacao {
    private List<DestinoLista> lstDestino;

    public List<DestinoLista> getLstDestino() {
        return lstDestino;
    }
}

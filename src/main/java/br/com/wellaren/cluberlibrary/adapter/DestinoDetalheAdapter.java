/*
 * Binds a solicitation's list of Destino objects to rows of item_destino_detalhe, putting each
 * destination's address in the row's one text view. A tap on a row goes through the ViewHolder to
 * GenericAdapter.onClick with the row's adapter position. That call reaches a click listener only
 * if one was given, and this adapter's constructor passes none.
 */
package br.com.wellaren.cluberlibrary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.R;
import br.com.wellaren.cluberlibrary.classe.Destino;
import br.com.wellaren.cluberlibrary.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.generic.GenericViewHolder;

import java.util.List;

/**
 * Lista os destinos de uma solicitação, uma linha com o endereço de cada um.
 */
public class DestinoDetalheAdapter extends GenericAdapter<Destino, DestinoDetalheAdapter.ViewHolder> {

    public DestinoDetalheAdapter(Context context, List<Destino> list) {
        super(context, list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_destino_detalhe, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Reads straight from the list that was passed in; changes to that list must be reported
        // to the adapter, or the position may run past its end.
        viewHolder.viewEndereco.setText(mList.get(position).getDestinoEndereco());
    }

    public class ViewHolder extends GenericViewHolder {

        private TextView viewEndereco;

        public ViewHolder(View itemView) {
            super(itemView);

            viewEndereco = itemView.findViewById(R.id.item_destino_detalhe_text_endereco);
        }

        @Override
        public void onClick(View v) {
            // The position can be NO_POSITION (-1) while a row is being removed or laid out.
            DestinoDetalheAdapter.this.onClick(v, getAdapterPosition());
        }
    }
}

package br.com.wellaren.cluberlibrary.generic;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder cujos cliques na linha chegam ao seu onClick, e os cliques longos ao onLongClick do
 * GenericAdapter.
 */
public abstract class GenericViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public GenericViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        return ((GenericAdapter<?, ?>) getBindingAdapter()).onLongClick(v, getBindingAdapterPosition());
    }
}

package br.com.wellaren.cluberlibrary.generic;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder cujos cliques na linha chegam ao seu onClick.
 */
public abstract class GenericViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public GenericViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }
}

package br.com.wellaren.cluberlibrary.generic;

import android.view.View;

/**
 * Listeners de clique das linhas de um RecyclerView, com a posição do item.
 */
public interface RecyclerViewListenerHack {

    interface OnClickListener {
        void onClickListener(View view, int position);
    }

    interface OnLongClickListener {
        void onLongClickListener(View view, int position);
    }
}

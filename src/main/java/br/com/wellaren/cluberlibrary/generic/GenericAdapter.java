/*
 * Base RecyclerView adapter that keeps the context, the item list and a LayoutInflater for
 * subclasses. It turns row taps reported by GenericViewHolder into calls on optional listeners.
 * Subclasses create and bind the view holders, and the item count follows the size of the list as
 * it was passed in.
 */
package br.com.wellaren.cluberlibrary.generic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter base: guarda o contexto, a lista e o inflater, e repassa os cliques e os cliques longos
 * das linhas aos listeners.
 */
public abstract class GenericAdapter<T, VH extends GenericViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context mContext;
    protected List<T> mList;
    protected LayoutInflater mLayoutInflater;

    /**
     * Both listeners stay null when the two-argument constructor is used; onClick and onLongClick
     * then do nothing.
     */
    private RecyclerViewListenerHack.OnClickListener mOnClickListener;
    private RecyclerViewListenerHack.OnLongClickListener mOnLongClickListener;

    public GenericAdapter(Context context, List<T> list) {
        mContext = context;
        mList = list;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public GenericAdapter(Context context, List<T> list, RecyclerViewListenerHack.OnClickListener onClickListener, RecyclerViewListenerHack.OnLongClickListener onLongClickListener) {
        this(context, list);
        mOnClickListener = onClickListener;
        mOnLongClickListener = onLongClickListener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void onClick(View view, int position) {
        if (mOnClickListener != null) {
            mOnClickListener.onClickListener(view, position);
        }
    }

    public boolean onLongClick(View view, int position) {
        if (mOnLongClickListener != null) {
            mOnLongClickListener.onLongClickListener(view, position);
        }
        // Returns true only when a long-click listener exists, so the row's long click counts as
        // handled only then; otherwise the event falls through.
        return mOnLongClickListener != null;
    }
}

/*
 * Binds recharge-value options. Each row shows the credit amount, the discount and amount to pay
 * only when there is a discount, and a message when there is one. The adapter keeps one selected
 * ValorRecarga and matches rows by ID during binding. A row click selects any in-range position,
 * with no availability check, and then forwards the click to the adapter's onClick.
 * setSelectedItem restores a selection from an outside object by finding the list element with the
 * same ID. Every selection change redraws all rows.
 */
package br.com.wellaren.cluberlibrary.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.R;
import br.com.wellaren.cluberlibrary.classe.ValorRecarga;
import br.com.wellaren.cluberlibrary.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.generic.RecyclerViewListenerHack;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.List;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public class ValorRecargaAdapter extends GenericAdapter<ValorRecarga, ValorRecargaAdapter.ViewHolder> {

    private static final String TAG = "ValorRecargaAdapter";

    /**
     * Null means nothing is selected. Unlike the service adapter, no index or previous item is
     * kept.
     */
    private ValorRecarga mSelectedItem;

    public ValorRecargaAdapter(Context context, List<ValorRecarga> list) {
        super(context, list);
    }

    public ValorRecargaAdapter(Context context, List<ValorRecarga> list, RecyclerViewListenerHack.OnClickListener onClickListener, RecyclerViewListenerHack.OnLongClickListener onLongClickListener) {
        super(context, list, onClickListener, onLongClickListener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = R.layout.item_valor_recarga;
        View view = mLayoutInflater.inflate(layout, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        ValorRecarga valorRecarga = mList.get(position);
        Resources res = mContext.getResources();

        viewHolder.viewValorCredito.setText(res.getString(R.string.valor, res.getString(R.string.moeda), valorRecarga.getValorCredito()));

        // Discounts of zero or less clear and hide both discount views. This stops a recycled row
        // from showing another option's discount.
        if (valorRecarga.getDesconto() > 0) {
            viewHolder.viewDesconto.setText(res.getString(R.string.saldo_adicionar_desconto, valorRecarga.getDescontoPorcentagemText()));
            // The inner R.string.valor text, currency plus amount to pay, is formatted first and
            // then placed into saldo_adicionar_pagar.
            viewHolder.viewValorPagar.setText(res.getString(R.string.saldo_adicionar_pagar, res.getString(R.string.valor, res.getString(R.string.moeda), valorRecarga.getValorPagar())));

            viewHolder.viewDesconto.setVisibility(View.VISIBLE);
            viewHolder.viewValorPagar.setVisibility(View.VISIBLE);

        } else {
            viewHolder.viewDesconto.setText(null);
            viewHolder.viewValorPagar.setText(null);

            viewHolder.viewDesconto.setVisibility(View.GONE);
            viewHolder.viewValorPagar.setVisibility(View.GONE);
        }

        viewHolder.viewMsg.setText(valorRecarga.getMensagem());
        // Visibility depends on the text actually set, so a null or empty message hides the view.
        viewHolder.viewMsg.setVisibility(TextUtils.isEmpty(viewHolder.viewMsg.getText()) ? View.GONE : View.VISIBLE);

        printSelectedItem(viewHolder, valorRecarga.getValorRecargaID());
    }

    private void printSelectedItem(ViewHolder viewHolder, long valorRecargaID) {
        if (mSelectedItem != null && mSelectedItem.getValorRecargaID() == valorRecargaID) {
            viewHolder.viewCheck.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the check's space, so the row's layout does not shift when the
            // selection moves.
            viewHolder.viewCheck.setVisibility(View.INVISIBLE);
        }
    }

    public void selectView(int position) {
        // There is no isDisponivel-style check here. Any position from 0 to size-1 can be
        // selected. Other positions are ignored without a redraw.
        if(mList != null && position >= 0 && position < mList.size()) {
            mSelectedItem = mList.get(position);

            notifyDataSetChanged();
        }
    }

    public ValorRecarga getSelectedItem() {
        return mSelectedItem;
    }

    public void setSelectedItem(final ValorRecarga selectedItem) {
        mSelectedItem = null;

        if (selectedItem != null) {
            // This stores the list's own instance with the same ID, not the argument. When no
            // ID matches, the selection stays null and the refresh still runs.
            mSelectedItem = Iterables.find(mList, new Predicate<ValorRecarga>() {
                @Override
                public boolean apply(@NullableDecl ValorRecarga valorRecarga) {
                    // Compares the long IDs. The first list element whose ID matches is returned.
                    return (selectedItem.getValorRecargaID() == valorRecarga.getValorRecargaID());
                }

            }, null);
        }

        notifyDataSetChanged();
    }

    /**
     * Clears the selection and redraws, so every row's check becomes invisible.
     */
    public void removeSelection() {
        mSelectedItem = null;
        notifyDataSetChanged();
    }

    public class ViewHolder extends GenericViewHolder {

        private ImageView viewCheck;

        private TextView viewValorCredito;
        private TextView viewDesconto;
        private TextView viewValorPagar;
        private TextView viewMsg;

        public ViewHolder(View itemView) {
            super(itemView);

            viewCheck = itemView.findViewById(R.id.item_valor_recarga_check);
            viewValorCredito = itemView.findViewById(R.id.item_valor_recarga_valor);
            viewDesconto = itemView.findViewById(R.id.item_valor_recarga_desconto);
            viewValorPagar = itemView.findViewById(R.id.item_valor_recarga_valor_pagar);
            viewMsg = itemView.findViewById(R.id.item_valor_recarga_msg);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();

            // Only a click on the row view itself selects it. Every click, including those with
            // position -1, still reaches the adapter's onClick.
            if (v.getId() == itemView.getId()) {
                selectView(position);
            }

            ValorRecargaAdapter.this.onClick(v, position);
        }
    }
}

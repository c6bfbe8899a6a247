/*
 * Binds a list of CalculoServicoItem rows, as a list or a grid, and keeps one selected service. A
 * click on a row goes to ViewHolder.onClick, which saves the current selection as the previous
 * one, then calls selectView, and then passes the click to the adapter's onClick. selectView
 * accepts only an available item at a valid position. Binding reads the selection again for every
 * row, so each change calls notifyDataSetChanged to redraw all of them. The selected row shows a
 * check, plus pending-balance, dynamic-fare and cashback icons when they apply, or a detail icon
 * when none do.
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
import br.com.wellaren.cluberlibrary.classe.CalculoServicoItem;
import br.com.wellaren.cluberlibrary.classe.FormaPagamento;
import br.com.wellaren.cluberlibrary.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.generic.GenericViewHolder;
import br.com.wellaren.cluberlibrary.generic.RecyclerViewListenerHack;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class ServicoItemAdapter extends GenericAdapter<CalculoServicoItem, ServicoItemAdapter.ViewHolder> {

    private static final String TAG = "ServicoItemAdapter";

    /**
     * Fixed at construction: flagGrid picks the grid layout, and flagDestino picks which price
     * string is used.
     */
    private boolean flagGrid;
    private boolean flagDestino;
    /**
     * A value of -1 means no selection. Only selectView sets it, and only removeSelection resets
     * it to -1.
     */
    private int     mSelectedIndex = -1;

    private CalculoServicoItem mSelectedItem;
    /**
     * Set only in ViewHolder.onClick, before selectView runs. If the clicked row is unavailable,
     * selectView keeps the old selection, so this ends up equal to mSelectedItem.
     */
    private CalculoServicoItem mPreviousSelectedItem;

    public ServicoItemAdapter(Context context, List<CalculoServicoItem> list, RecyclerViewListenerHack.OnClickListener onClickListener, RecyclerViewListenerHack.OnLongClickListener onLongClickListener, boolean flagGrid, boolean flagDestino) {
        super(context, list, onClickListener, onLongClickListener);
        this.flagGrid = flagGrid;
        this.flagDestino = flagDestino;
    }

    public ServicoItemAdapter(Context context, List<CalculoServicoItem> list, boolean flagGrid, boolean flagDestino) {
        super(context, list);
        this.flagGrid = flagGrid;
        this.flagDestino = flagDestino;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored. Both layouts must contain every id that ViewHolder looks up, or its
        // fields are null and binding fails.
        int layout = R.layout.item_tipo_servico;
        if (flagGrid) {
            layout = R.layout.item_tipo_servico_grid;
        }
        View view = mLayoutInflater.inflate(layout, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        CalculoServicoItem calculoServicoItem = mList.get(position);
        Resources res = mContext.getResources();

        // Holders are recycled, so a pending icon load is cleared and the default icon is set
        // first. Without this, an item with no icon would get or keep another row's image.
        Glide.with(mContext).clear(viewHolder.viewImage);
        viewHolder.viewImage.setImageResource(R.drawable.ic_tipo_servico);

        if (!TextUtils.isEmpty(calculoServicoItem.getIcone())) {
            Glide.with(mContext)
                    .load(calculoServicoItem.getIcone())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(viewHolder.viewImage);
        }

        viewHolder.viewDesc.setText(calculoServicoItem.getServicoNome());

        int valorText = R.string.valor;

        // Destination lists use R.string.valor and all other lists use R.string.valor_maior. Both
        // strings are formatted with the currency string and the item's total value.
        if (!flagDestino) {
            valorText = R.string.valor_maior;
        }

        viewHolder.viewValor.setText(res.getString(valorText, res.getString(R.string.moeda), calculoServicoItem.getValorTotal()));

        // Unavailable items are still bound, but they are shown disabled. selectView refuses to
        // select them.
        setEnabled(viewHolder, calculoServicoItem.isDisponivel());
        printSelectedItem(viewHolder, calculoServicoItem.getServicoItemID());
    }

    /**
     * Gives every item in the list the same FormaPagamento instance, then redraws all rows so
     * their texts are bound again.
     */
    public void atualizarPagamento(FormaPagamento formaPagamento) {
        for(int i = 0; i < mList.size(); i++) {
            mList.get(i).setObjFormaPagamento(formaPagamento);
        }

        // Reload
        notifyDataSetChanged();
    }

    /**
     * All five icons are hidden first because holders are recycled. Otherwise a row could keep
     * icons from the item it showed before.
     */
    private void printSelectedItem(ViewHolder viewHolder, long servicoItemID) {
        viewHolder.viewImageOk.setVisibility(View.GONE);
        viewHolder.viewImageDetalhe.setVisibility(View.GONE);
        viewHolder.viewImageSaldoPendente.setVisibility(View.GONE);
        viewHolder.viewImageTarifaDinamica.setVisibility(View.GONE);
        viewHolder.viewImageCashback.setVisibility(View.GONE);

        // Rows are matched by servicoItemID, not by reference, so the selection still marks its
        // row after the list holds new objects with the same ID.
        if (mSelectedItem != null && mSelectedItem.getServicoItemID() == servicoItemID) {
            viewHolder.viewImageOk.setVisibility(View.VISIBLE);

            if (mSelectedItem.getSaldoPendente() != 0) {
                viewHolder.viewImageSaldoPendente.setVisibility(View.VISIBLE);
            }

            if (mSelectedItem.getFatorTabelaDinamicaAux() != 1) {
                viewHolder.viewImageTarifaDinamica.setVisibility(View.VISIBLE);
            }

            if(mSelectedItem.getValorCashBack() != 0){
                viewHolder.viewImageCashback.setVisibility(View.VISIBLE);
            }

            // The detail icon is shown only when no indicator is visible. For example, saldo 0,
            // fator 1 and cashback 0 give check plus detail, while fator 1.5 gives check plus
            // dynamic fare and no detail.
            if (viewHolder.viewImageSaldoPendente.getVisibility() != View.VISIBLE &&
                    viewHolder.viewImageTarifaDinamica.getVisibility() != View.VISIBLE &&
                    viewHolder.viewImageCashback.getVisibility() != View.VISIBLE) {

                viewHolder.viewImageDetalhe.setVisibility(View.VISIBLE);
            }
        }
    }

    public void selectView(int position) {
        // An out-of-range position, including -1 or the list size, or an unavailable item, leaves
        // the selection as it was and triggers no redraw.
        if(mList != null && position >= 0 && position < mList.size() && mList.get(position).isDisponivel()) {
            mSelectedIndex = position;
            mSelectedItem = mList.get(position);
            notifyDataSetChanged();
        }
    }

    public CalculoServicoItem getSelectedItem() {
        return mSelectedItem;
    }

    public CalculoServicoItem getPreviousSelectedItem() {
        return mPreviousSelectedItem;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Clears the previous selection as well, so getPreviousSelectedItem returns null until the
     * next row click.
     */
    public void removeSelection() {
        mSelectedIndex = -1;
        mSelectedItem = null;
        mPreviousSelectedItem = null;
        notifyDataSetChanged();
    }

    /**
     * Returns the index of the first available item. It returns -1, the same value as "no
     * selection", when the list is empty or nothing is available.
     */
    public int getFirstSelectable() {
        for(int i = 0; i < mList.size(); i++) {
            if(mList.get(i).isDisponivel()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Metodo responsavel por ativar ou desativar o item e seus componentes
     * @param viewHolder - ViewHolder
     * @param enabled - Flag determinando se eh para ativar ou desativar
     */
    private void setEnabled(ViewHolder viewHolder, boolean enabled) {
        viewHolder.itemView.setEnabled(enabled);
        viewHolder.viewDesc.setEnabled(enabled);
        viewHolder.viewValor.setEnabled(enabled);

        // Enabled rows clear the color filter so that a recycled holder does not keep the grey
        // tint of a disabled item.
        if(enabled) {
            viewHolder.viewIndisponivel.setVisibility(View.GONE);
            viewHolder.viewImage.setColorFilter(null);

        } else {
            viewHolder.viewIndisponivel.setVisibility(View.VISIBLE);
            viewHolder.viewImage.setColorFilter(mContext.getResources().getColor(R.color.transparent_disabled));
        }
    }

    /**
     * An inner, non-static class, so its onClick can read and change the adapter's selection
     * fields.
     */
    public class ViewHolder extends GenericViewHolder {

        private ImageView viewImageOk;
        private ImageView viewImage;

        private TextView viewDesc;
        private TextView viewValor;

        private TextView viewIndisponivel;
        private ImageView viewImageDetalhe;
        private ImageView viewImageSaldoPendente;
        private ImageView viewImageTarifaDinamica;
        private ImageView viewImageCashback;

        public ViewHolder(View itemView) {
            super(itemView);

            viewImageOk = itemView.findViewById(R.id.item_tipo_servico_img_ok);
            viewImage = itemView.findViewById(R.id.item_tipo_servico_img);
            viewDesc = itemView.findViewById(R.id.item_tipo_servico_desc);
            viewValor = itemView.findViewById(R.id.item_tipo_servico_valor);
            viewIndisponivel = itemView.findViewById(R.id.item_tipo_servico_indisponivel);
            viewImageDetalhe = itemView.findViewById(R.id.item_tipo_servico_valor_img_detalhe);
            viewImageSaldoPendente = itemView.findViewById(R.id.item_tipo_servico_valor_img_saldo_pendente);
            viewImageTarifaDinamica = itemView.findViewById(R.id.item_tipo_servico_valor_img_tarifa_dinamica);
            viewImageCashback = itemView.findViewById(R.id.item_tipo_servico_valor_img_cashback);
        }

        @Override
        public void onClick(View v) {
            // The position can be RecyclerView.NO_POSITION (-1) while the layout is pending.
            // selectView's range check then ignores it, but the listener still receives it.
            int position = getAdapterPosition();

            // Only a click on the row view itself changes the selection. Clicks from other views
            // are just forwarded.
            if (v.getId() == itemView.getId()) {
                mPreviousSelectedItem = mSelectedItem;
                selectView(position);
            }

            ServicoItemAdapter.this.onClick(v, position);
        }
    }
}

/*
 * Robolectric tests for ServicoItemAdapter and ValorRecargaAdapter. Each test puts a RecyclerView
 * in a themed activity, forces measure and layout so rows get bound, and then reads texts,
 * visibilities and the adapters' selection state. Click and long-click listeners record positions
 * into lists. The item lists come from Gson-parsed JSON and are passed straight to the adapters,
 * so tests that edit a list change what the adapter shows.
 */
package br.com.wellaren.cluberlibrary.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.wellaren.cluberlibrary.R;
import br.com.wellaren.cluberlibrary.classe.CalculoServicoItem;
import br.com.wellaren.cluberlibrary.classe.FormaPagamento;
import br.com.wellaren.cluberlibrary.classe.ValorRecarga;
import br.com.wellaren.cluberlibrary.generic.RecyclerViewListenerHack;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    private AppCompatActivity activity;
    private RecyclerView recyclerView;
    /**
     * Positions passed to the click listener, in click order. JUnit builds a new test instance per
     * test, so this list starts empty each time.
     */
    private final List<Integer> clicks = new ArrayList<>();

    /**
     * The three items cover the cases checked below. Carro is available, with a 10% promotion for
     * payment type 1 and a pending balance of 2. Moto is unavailable. Van has a dynamic factor of
     * 1.5 and a cashback value.
     */
    private final List<CalculoServicoItem> itens = new Gson().fromJson("["
            + "{\"ServicoItemID\": 1, \"ServicoNome\": \"Carro\", \"Disponivel\": true, \"ValorAux\": 50, \"ValorMinimo\": 10,"
            + " \"ValorTotal\": 52, \"SaldoPendente\": 2, \"FatorTabelaDinamicaAux\": 1,"
            + " \"objPromocao\": {\"TipoDesconto\": 1, \"Desconto\": 10, \"TipoPagamentoID\": 1}},"
            + "{\"ServicoItemID\": 2, \"ServicoNome\": \"Moto\", \"Disponivel\": false, \"ValorTotal\": 20, \"FatorTabelaDinamicaAux\": 1},"
            + "{\"ServicoItemID\": 3, \"ServicoNome\": \"Van\", \"Disponivel\": true, \"ValorTotal\": 80, \"FatorTabelaDinamicaAux\": 1.5,"
            + " \"ValorCashBack\": 4}]", new TypeToken<List<CalculoServicoItem>>() { }.getType());

    /**
     * The first top-up has a 10% discount and a message, while the second has neither, so the two
     * rows exercise the shown and hidden variants.
     */
    private final List<ValorRecarga> recargas = new Gson().fromJson("["
            + "{\"ValorRecargaID\": 1, \"ValorCredito\": 50, \"Desconto\": 10, \"Mensagem\": \"Mais vendido\"},"
            + "{\"ValorRecargaID\": 2, \"ValorCredito\": 20}]", new TypeToken<List<ValorRecarga>>() { }.getType());

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        activity = controller.get();
        // The theme is set before setup runs onCreate so that it applies when the activity and the
        // adapters' rows inflate.
        activity.setTheme(R.style.AppTheme);
        controller.setup();
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(recyclerView);
    }

    private View row(RecyclerView.Adapter<?> adapter, int position) {
        // The adapter is set only when it differs from the current one, so the same adapter's
        // holders are not thrown away between calls. Measuring and laying out at a fixed 1080x1920
        // then binds the rows, and findViewHolderForAdapterPosition can return the row.
        if (recyclerView.getAdapter() != adapter) recyclerView.setAdapter(adapter);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
        // Layout runs on every call, so changes the adapter made after a click or a selection call
        // are rebound before the row is read.
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean visible(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private ServicoItemAdapter servicoItemAdapter(boolean flagGrid, boolean flagDestino) {
        return new ServicoItemAdapter(activity, itens, (view, position) -> clicks.add(position), null, flagGrid, flagDestino);
    }

    @Test
    public void servicoItemRowsAndSelectionByClick() {
        ServicoItemAdapter adapter = servicoItemAdapter(false, true);

        assertEquals("Carro", text(row(adapter, 0), R.id.item_tipo_servico_desc));
        // The expected 47 is Carro's 50 less 10% (45) plus the pending balance 2, matching the
        // promotion values tested in PromocaoSolicitacaoTest.
        assertEquals("R$ 47.00", text(row(adapter, 0), R.id.item_tipo_servico_valor));
        assertFalse(visible(row(adapter, 0), R.id.item_tipo_servico_img_ok));

        // The row is fetched again after the click because selecting an item rebinds it.
        row(adapter, 0).performClick();
        assertSame(itens.get(0), adapter.getSelectedItem());
        assertEquals(0, adapter.getSelectedIndex());
        assertEquals(List.of(0), clicks);
        View selecionada = row(adapter, 0);
        assertTrue(visible(selecionada, R.id.item_tipo_servico_img_ok));
        // With a pending balance on the selected row, its badge shows and the detail icon stays
        // hidden.
        assertTrue(visible(selecionada, R.id.item_tipo_servico_valor_img_saldo_pendente));
        assertFalse(visible(selecionada, R.id.item_tipo_servico_valor_img_detalhe));
    }

    @Test
    public void unavailableRowIsDisabledAndNeverSelected() {
        ServicoItemAdapter adapter = servicoItemAdapter(false, true);
        row(adapter, 0).performClick();

        View indisponivel = row(adapter, 1);
        assertFalse(indisponivel.isEnabled());
        assertTrue(visible(indisponivel, R.id.item_tipo_servico_indisponivel));
        assertFalse(visible(row(adapter, 0), R.id.item_tipo_servico_indisponivel));

        // A click on the unavailable row still reaches the listener, so clicks becomes [0, 1], but
        // the selection stays on Carro.
        indisponivel.performClick();
        assertSame(itens.get(0), adapter.getSelectedItem());
        assertSame(itens.get(0), adapter.getPreviousSelectedItem());
        assertEquals(List.of(0, 1), clicks);

        row(adapter, 2).performClick();
        assertSame(itens.get(2), adapter.getSelectedItem());
        assertSame(itens.get(0), adapter.getPreviousSelectedItem());
        View van = row(adapter, 2);
        // Van's factor of 1.5 shows the dynamic-fare badge, and its cashback of 4 shows the
        // cashback badge.
        assertTrue(visible(van, R.id.item_tipo_servico_valor_img_tarifa_dinamica));
        assertTrue(visible(van, R.id.item_tipo_servico_valor_img_cashback));

        // removeSelection clears both the current and the previous item and resets the index to
        // -1.
        adapter.removeSelection();
        assertNull(adapter.getSelectedItem());
        assertNull(adapter.getPreviousSelectedItem());
        assertEquals(-1, adapter.getSelectedIndex());
        assertFalse(visible(row(adapter, 2), R.id.item_tipo_servico_img_ok));
    }

    @Test
    public void selectedRowWithoutBadgesShowsTheDetailIcon() {
        // With Carro removed, unavailable Moto sits at 0 and Van at 1, so getFirstSelectable skips
        // Moto and returns 1.
        itens.remove(0);
        ServicoItemAdapter adapter = servicoItemAdapter(false, true);
        adapter.selectView(adapter.getFirstSelectable());
        assertSame(itens.get(1), adapter.getSelectedItem());

        // Van is replaced by an item with factor 1 and no pending balance or cashback, so
        // selecting it leaves no badge and the detail icon shows.
        itens.remove(1);
        itens.add(new Gson().fromJson("{\"ServicoItemID\": 9, \"Disponivel\": true, \"FatorTabelaDinamicaAux\": 1}", CalculoServicoItem.class));
        adapter.selectView(1);
        assertTrue(visible(row(adapter, 1), R.id.item_tipo_servico_valor_img_detalhe));

        // Only the unavailable Moto remains, so no position can be selected and the result is -1.
        itens.remove(1);
        assertEquals(-1, adapter.getFirstSelectable());
    }

    @Test
    public void paymentChangeRefreshesTheValuesShown() {
        ServicoItemAdapter adapter = servicoItemAdapter(true, false);
        // This adapter is built with flagGrid true and flagDestino false, and its value text
        // carries the "A partir de" prefix that the other flag pair did not show.
        assertEquals("A partir de R$ 47.00", text(row(adapter, 0), R.id.item_tipo_servico_valor));

        // Payment type 2 does not match the promotion's type 1, so the row shows 52, which is the
        // item's ValorTotal. Switching back to type 1 restores 47.
        adapter.atualizarPagamento(new Gson().fromJson("{\"TipoPagamentoID\": 2}", FormaPagamento.class));
        assertEquals("A partir de R$ 52.00", text(row(adapter, 0), R.id.item_tipo_servico_valor));

        adapter.atualizarPagamento(new Gson().fromJson("{\"TipoPagamentoID\": 1}", FormaPagamento.class));
        assertEquals("A partir de R$ 47.00", text(row(adapter, 0), R.id.item_tipo_servico_valor));
    }

    @Test
    public void valorRecargaRowsAndSelection() {
        ValorRecargaAdapter adapter = new ValorRecargaAdapter(activity, recargas, (view, position) -> clicks.add(position), null);

        View comDesconto = row(adapter, 0);
        assertEquals("R$ 50.00", text(comDesconto, R.id.item_valor_recarga_valor));
        assertEquals("10% de desconto", text(comDesconto, R.id.item_valor_recarga_desconto));
        // 10% of 50 is 5, so the amount to pay is 45.
        assertEquals("Você paga R$ 45.00", text(comDesconto, R.id.item_valor_recarga_valor_pagar));
        assertEquals("Mais vendido", text(comDesconto, R.id.item_valor_recarga_msg));

        View semDesconto = row(adapter, 1);
        assertFalse(visible(semDesconto, R.id.item_valor_recarga_desconto));
        assertFalse(visible(semDesconto, R.id.item_valor_recarga_valor_pagar));
        assertFalse(visible(semDesconto, R.id.item_valor_recarga_msg));
        // The unselected check is INVISIBLE rather than GONE, so it still takes up its space in
        // the row.
        assertEquals(View.INVISIBLE, semDesconto.findViewById(R.id.item_valor_recarga_check).getVisibility());

        semDesconto.performClick();
        assertSame(recargas.get(1), adapter.getSelectedItem());
        assertEquals(List.of(1), clicks);
        assertTrue(visible(row(adapter, 1), R.id.item_valor_recarga_check));
    }

    @Test
    public void longClickOnARowReachesTheLongClickListener() {
        List<View> views = new ArrayList<>();
        List<Integer> longClicks = new ArrayList<>();
        // The long-click listener records the view as well as the position, so the test can check
        // which row view was passed.
        RecyclerViewListenerHack.OnLongClickListener onLongClick = (view, position) -> { views.add(view); longClicks.add(position); };

        ServicoItemAdapter adapter = new ServicoItemAdapter(activity, itens, (view, position) -> clicks.add(position), onLongClick, false, true);
        // performLongClick returns true when a long-click listener handles the click. Because
        // clicks stays empty, a long click never fires the plain click listener.
        assertTrue(row(adapter, 2).performLongClick());
        ValorRecargaAdapter recargaAdapter = new ValorRecargaAdapter(activity, recargas, null, onLongClick);
        assertTrue(row(recargaAdapter, 1).performLongClick());

        assertEquals(List.of(2, 1), longClicks);
        assertSame(row(recargaAdapter, 1), views.get(1));
        assertTrue(clicks.isEmpty());
        // An adapter built without a long-click listener leaves the long click unhandled, so
        // performLongClick returns false.
        assertFalse(row(servicoItemAdapter(false, true), 0).performLongClick());
    }

    @Test
    public void setSelectedItemTakesTheListsOwnItemById() {
        // This constructor takes no listeners.
        ValorRecargaAdapter adapter = new ValorRecargaAdapter(activity, recargas);
        ValorRecarga copia = new Gson().fromJson("{\"ValorRecargaID\": 1}", ValorRecarga.class);

        // The copy carries only the ID, and the adapter selects the list's own instance with that
        // ValorRecargaID, not the copy.
        adapter.setSelectedItem(copia);
        assertSame(recargas.get(0), adapter.getSelectedItem());
        assertTrue(visible(row(adapter, 0), R.id.item_valor_recarga_check));

        adapter.removeSelection();
        assertNull(adapter.getSelectedItem());
        assertFalse(visible(row(adapter, 0), R.id.item_valor_recarga_check));

        // An ID no longer in the list (the list was reloaded) clears the selection and its check
        adapter.setSelectedItem(copia);
        adapter.setSelectedItem(new Gson().fromJson("{\"ValorRecargaID\": 9}", ValorRecarga.class));
        assertNull(adapter.getSelectedItem());
        assertFalse(visible(row(adapter, 0), R.id.item_valor_recarga_check));
    }
}

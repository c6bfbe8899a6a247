/*
 * Tests the detail screen of a request in progress, SolicitacaoAndamentoDetalheActivity, and the
 * DestinoActivity it opens for changing the destination. solicitacao builds a SolicitacaoCliente
 * from JSON, and open adds a provider whose TipoNivelID picks the badge. Cancelling goes through a
 * confirmation dialog, then the server. Acceptance toasts and finishes with EXTRA_CANCELADO, and
 * refusal toasts the server's message and stays. A close broadcast finishes the screen only for
 * its own id. The destination change runs on DestinoActivity with a shadowed Geocoder, and the
 * detail screen passes the changed request on to its caller.
 */
package br.com.wellaren.cluberlibrary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.wellaren.cluberlibrary.R;
import br.com.wellaren.cluberlibrary.StandIn;
import br.com.wellaren.cluberlibrary.classe.PrestadorVeiculo;
import br.com.wellaren.cluberlibrary.classe.SolicitacaoCliente;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SolicitacaoAndamentoDetalheActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();
    private SolicitacaoAndamentoDetalheActivity activity;

    /**
     * extra is spliced inside objSolicitacao, so it must be empty or begin with a comma. Id 100
     * gets a 5 cancellation fee, and any other id gets 0.
     */
    private static SolicitacaoCliente solicitacao(long id, long status, long tipoPagamento, String extra) {
        return SolicitacaoCliente.decodeJson("{\"objSolicitacao\": {\"SolicitacaoID\": " + id + ", \"StatusSolicitacaoID\": " + status + ","
                + " \"OrigemEndereco\": \"Av. Paulista, 1000 - São Paulo\"" + extra + "},"
                + " \"lstDestino\": [{\"DestinoID\": 1000, \"DestinoEndereco\": \"Rua Augusta, 500 - São Paulo\"}],"
                + " \"objFormaPagamento\": {\"TipoPagamentoID\": " + tipoPagamento + ", \"Descricao\": \"Dinheiro\"},"
                + " \"ValorTotal\": 25.5, \"ValorTaxaCancelamento\": " + (id == 100 ? 5 : 0) + "}");
    }

    /**
     * nivel becomes the provider's TipoNivelID, which picks the badge on the screen.
     */
    private void open(SolicitacaoCliente objSolicitacaoCliente, long nivel) {
        PrestadorVeiculo prestador = new Gson().fromJson("{\"PrestadorNome\": \"Carlos\", \"Nota\": 4.8, \"VeiculoDesc\": \"Onix Prata\","
                + " \"Placa\": \"ABC1D23\", \"TipoNivelID\": " + nivel + "}", PrestadorVeiculo.class);
        Intent intent = new Intent().putExtra(SolicitacaoCliente.EXTRA_KEY, objSolicitacaoCliente).putExtra(PrestadorVeiculo.EXTRA_KEY, prestador);
        activity = Robolectric.buildActivity(SolicitacaoAndamentoDetalheActivity.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Clicking cancel must first open a confirmation AlertDialog. The dialog is returned so that
     * the test can confirm it.
     */
    private AlertDialog confirmarCancelamento() {
        activity.findViewById(R.id.solicitacao_andamento_detalhe_btn_cancelar).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Deseja cancelar a solicitação?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void showsTheRequestAndCancelsItOnTheServer() throws Exception {
        open(solicitacao(100, 2, 1, ", \"OrigemObservacao\": \"Portaria principal\""), 3);
        assertEquals("Carlos", text(R.id.solicitacao_andamento_detalhe_text_prestador));
        assertEquals("4.8", text(R.id.solicitacao_andamento_detalhe_text_prestador_nota));
        assertEquals("Onix Prata", text(R.id.solicitacao_andamento_detalhe_text_veiculo));
        assertEquals("ABC1D23", text(R.id.solicitacao_andamento_detalhe_text_veiculo_placa));
        ImageView nivel = activity.findViewById(R.id.solicitacao_andamento_detalhe_img_prestador_nivel);
        // Level 3 shows the gold badge drawable.
        assertEquals(R.drawable.ic_nivelouro_26dp, shadowOf(nivel.getDrawable()).getCreatedFromResId());
        assertEquals("Av. Paulista, 1000 - São Paulo", text(R.id.solicitacao_detalhe_text_endereco));
        assertEquals("Portaria principal", text(R.id.solicitacao_andamento_detalhe_text_origem_observacao));
        RecyclerView destinos = activity.findViewById(R.id.solicitacao_detalhe_recyclerView);
        assertEquals("Rua Augusta, 500 - São Paulo",
                ((TextView) destinos.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        // The total is shown with two decimals: 25.5 becomes R$ 25.50.
        assertEquals("R$ 25.50", text(R.id.solicitacao_detalhe_text_valor));
        assertEquals("Dinheiro", text(R.id.solicitacao_detalhe_text_forma_pagamento));
        assertEquals(View.VISIBLE, visibility(R.id.solicitacao_andamento_detalhe_btn_alterar_destino));

        AlertDialog dialog = confirmarCancelamento();
        // The 5 fee of request 100 adds the fee line to the dialog. With fee 0 the view is absent.
        assertEquals("Será cobrada uma taxa de cancelamento de R$ 5.00.",
                ((TextView) dialog.findViewById(R.id.cancelar_text_msg)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server accepts the cancel, so the screen toasts, finishes and returns RESULT_OK.
        StandIn.await(activity::isFinishing);

        assertEquals("Solicitação cancelada.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("EXTRA_CANCELADO", false));
    }

    @Test
    public void refusedCancelToastsTheServersMessageAndStays() throws Exception {
        // Level 1, and no OrigemObservacao, so the note view is hidden.
        open(solicitacao(101, 2, 1, ""), 1);
        assertEquals(View.GONE, visibility(R.id.solicitacao_andamento_detalhe_text_origem_observacao));

        AlertDialog dialog = confirmarCancelamento();
        assertNull(dialog.findViewById(R.id.cancelar_text_msg));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Request 101 is refused, and the wait ends when the refusal toast appears.
        StandIn.await(() -> ShadowToast.getLatestToast() != null);

        assertEquals("A solicitação não pode mais ser cancelada.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void buttonsBadgeAndCloseBroadcastFollowTheRequest() {
        // With status 3, payment type 40 and level 7, both action buttons and the badge are
        // hidden.
        open(solicitacao(100, 3, 40, ""), 7);
        assertEquals(View.GONE, visibility(R.id.solicitacao_andamento_detalhe_btn_cancelar));
        assertEquals(View.GONE, visibility(R.id.solicitacao_andamento_detalhe_btn_alterar_destino));
        assertEquals(View.GONE, visibility(R.id.solicitacao_andamento_detalhe_img_prestador_nivel));

        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity.getApplicationContext());
        // sendBroadcastSync delivers at once. A close for id 101 is ignored, and one for 100
        // finishes the screen.
        broadcasts.sendBroadcastSync(new Intent("ACTION_SOLICITACAO_CLOSE").putExtra("EXTRA_SOLICITACAO_ID", 101L));
        assertFalse(activity.isFinishing());
        broadcasts.sendBroadcastSync(new Intent("ACTION_SOLICITACAO_CLOSE").putExtra("EXTRA_SOLICITACAO_ID", 100L));
        assertTrue(activity.isFinishing());
    }

    /**
     * The Geocoder is read from a private field, and its shadow returns the given list for every
     * lookup.
     */
    private DestinoActivity openDestino(Intent intent, List<Address> encontrados) {
        DestinoActivity destinoActivity = Robolectric.buildActivity(DestinoActivity.class, intent).setup().get();
        Geocoder geocoder = ReflectionHelpers.getField(destinoActivity, "geocoder");
        shadowOf(geocoder).setFromLocation(encontrados);
        return destinoActivity;
    }

    private static void alterar(DestinoActivity destinoActivity, String endereco) {
        ((EditText) destinoActivity.findViewById(R.id.destino_edit_endereco)).setText(endereco);
        destinoActivity.findViewById(R.id.destino_btn_alterar).performClick();
    }

    private static List<Address> endereco(double lat, double lon) {
        Address address = new Address(Locale.getDefault());
        address.setLatitude(lat);
        address.setLongitude(lon);
        return Collections.singletonList(address);
    }

    @Test
    public void changedDestinationComesBackToTheCaller() throws Exception {
        open(solicitacao(100, 2, 1, ""), 3);
        activity.findViewById(R.id.solicitacao_andamento_detalhe_btn_alterar_destino).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DestinoActivity.class.getName(), started.getComponent().getClassName());

        // One address is found, and the list shows the request's single destination.
        DestinoActivity destinoActivity = openDestino(started, endereco(-23.5614, -46.6702));
        RecyclerView destinos = destinoActivity.findViewById(R.id.destino_recyclerView);
        assertEquals(1, destinos.getAdapter().getItemCount());
        alterar(destinoActivity, "Rua Oscar Freire, 100");
        StandIn.await(destinoActivity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(destinoActivity).getResultCode());
        Intent result = shadowOf(destinoActivity).getResultIntent();
        SolicitacaoCliente alterada = (SolicitacaoCliente) result.getSerializableExtra(SolicitacaoCliente.EXTRA_KEY);
        assertEquals("Rua Oscar Freire, 100", alterada.getLstDestino().get(0).getDestinoEndereco());
        // The new latitude comes from the geocoded address and is stored as a string.
        assertEquals("-23.5614", alterada.getLstDestino().get(0).getLat());

        // Hands DestinoActivity's result back to the detail screen, which finishes and passes the
        // changed request on with EXTRA_ENDERECO_ALTERADO.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
        assertTrue(activity.isFinishing());
        Intent passedOn = shadowOf(activity).getResultIntent();
        assertTrue(passedOn.getBooleanExtra("EXTRA_ENDERECO_ALTERADO", false));
        assertEquals(alterada.getLstDestino().get(0).getDestinoEndereco(),
                ((SolicitacaoCliente) passedOn.getSerializableExtra(SolicitacaoCliente.EXTRA_KEY)).getLstDestino().get(0).getDestinoEndereco());
    }

    @Test
    public void destinoActivityRefusesEmptyUnknownAndRefusedAddresses() throws Exception {
        // Request 101 with status 6, whose destination the server no longer allows to change.
        Intent intent = new Intent().putExtra(SolicitacaoCliente.EXTRA_KEY, solicitacao(101, 6, 1, ""));
        DestinoActivity destinoActivity = openDestino(intent, Collections.<Address>emptyList());

        // A blank entry counts as empty: a field error appears and nothing is looked up or sent.
        alterar(destinoActivity, " ");
        assertEquals("Informe o endereço", ((TextInputLayout) destinoActivity.findViewById(R.id.destino_textInput_endereco)).getError());
        assertNull(ShadowDialog.getLatestDialog());

        // The geocoder finds nothing, so a "not found" dialog appears before any request.
        alterar(destinoActivity, "Lugar nenhum");
        assertEquals("Endereço não encontrado.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // Once the address is found, the request is sent, and the server's refusal appears in a
        // dialog while the screen stays.
        shadowOf((Geocoder) ReflectionHelpers.getField(destinoActivity, "geocoder")).setFromLocation(endereco(-23.5, -46.6));
        alterar(destinoActivity, "Rua Oscar Freire, 100");
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("O destino desta solicitação não pode mais ser alterado.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(destinoActivity.isFinishing());
    }
}

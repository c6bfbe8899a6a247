/*
 * Drives EntregaEnderecoComplementoActivity, the screen that completes an address for a delivery
 * request, with a fixed Destino and a SolicitacaoEntrega in the Intent. EXTRA_TIPO 1 is the pickup
 * step ("Endereço de coleta") and 2 the delivery step ("Endereço de entrega"). Pressing next
 * validates the contact fields first and then sends to the server. On success the screen finishes
 * with RESULT_OK and returns the request (pickup) or a DestinoMercadoria (delivery). A refusal
 * shows a dialog and the screen stays open. Pausing the screen cancels its request, so nothing is
 * returned.
 */
package br.com.wellaren.cluberlibrary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import br.com.wellaren.cluberlibrary.R;
import br.com.wellaren.cluberlibrary.StandIn;
import br.com.wellaren.cluberlibrary.classe.Destino;
import br.com.wellaren.cluberlibrary.classe.DestinoMercadoria;
import br.com.wellaren.cluberlibrary.classe.SolicitacaoEntrega;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.maps.android.SphericalUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EntregaEnderecoComplementoActivityTest {

    /**
     * Address used by every test: coordinates as strings, MapsApiID 1, and a region with
     * EntregaQualquerEndereco set.
     */
    private static final String ENDERECO = "{\"DestinoEndereco\": \"Rua Augusta, 900\", \"Lat\": \"-23.5530\", \"Lon\": \"-46.6570\","
            + " \"CEP\": \"01305-000\", \"MapsApiID\": 1, \"CidadeDesc\": \"São Paulo\", \"EstadoSigla\": \"SP\","
            + " \"objRegiao\": {\"EntregaQualquerEndereco\": true}}";

    private final Gson gson = new Gson();
    @Rule
    public final StandIn standIn = new StandIn();
    private ActivityController<EntregaEnderecoComplementoActivity> controller;
    private EntregaEnderecoComplementoActivity activity;

    /**
     * Builds a fresh activity each time. setup() takes it to the resumed state. destinoMercadoria
     * is passed only when an existing destination is being edited.
     */
    private void open(int tipo, String solicitacaoEntrega, String destinoMercadoria) {
        Intent intent = new Intent()
                .putExtra("EXTRA_TIPO", tipo)
                .putExtra(SolicitacaoEntrega.EXTRA_KEY, gson.fromJson(solicitacaoEntrega, SolicitacaoEntrega.class))
                .putExtra(Destino.EXTRA_KEY, gson.fromJson(ENDERECO, Destino.class));
        if (destinoMercadoria != null) {
            intent.putExtra(DestinoMercadoria.EXTRA_KEY, gson.fromJson(destinoMercadoria, DestinoMercadoria.class));
        }
        controller = Robolectric.buildActivity(EntregaEnderecoComplementoActivity.class, intent).setup();
        activity = controller.get();
    }

    private EditText edit(int id) {
        return activity.findViewById(id);
    }

    /**
     * Clicks next, waits for finish and requires RESULT_OK. The unchecked cast means a wrong extra
     * type fails only at the caller's assignment.
     */
    private <T> T proximo(String extra) throws InterruptedException {
        activity.findViewById(R.id.endereco_complemento_btn_proximo).performClick();
        StandIn.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return (T) shadowOf(activity).getResultIntent().getSerializableExtra(extra);
    }

    @Test
    public void originStepCreatesTheRequestThenAltersItsOrigin() throws Exception {
        // No SolicitacaoID, so the server creates the request. The vehicle group 3 must come back
        // unchanged.
        open(1, "{\"objAgrupamentoVeiculo\": {\"AgrupamentoVeiculoID\": 3}}", null);
        // DISPLAY_HOME_AS_UP must be set, meaning the action bar shows the up arrow.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals("Endereço de coleta", ((TextView) activity.findViewById(R.id.endereco_complemento_text_tipo)).getText().toString());
        assertEquals("Rua Augusta, 900", ((TextView) activity.findViewById(R.id.endereco_complemento_text_endereco)).getText().toString());
        edit(R.id.endereco_complemento_edit_obs).setText("Portão azul");

        SolicitacaoEntrega criada = proximo(SolicitacaoEntrega.EXTRA_KEY);
        // 102 is the id the server assigns to the new request.
        assertEquals(102, criada.getSolicitacaoId());
        assertEquals("Rua Augusta, 900", criada.getObjOrigemEndereco().getDestinoEndereco());
        assertEquals("Portão azul", criada.getObjOrigemEndereco().getObservacao());
        assertEquals(3, criada.getObjAgrupamentoVeiculo().getAgrupamentoVeiculoID());

        // Reopening with the created request, which now has id 102, takes the alter path. The id
        // stays and the new note replaces the old one.
        open(1, gson.toJson(criada), null);
        edit(R.id.endereco_complemento_edit_obs).setText("Portão verde");
        SolicitacaoEntrega alterada = proximo(SolicitacaoEntrega.EXTRA_KEY);
        assertEquals(102, alterada.getSolicitacaoId());
        assertEquals("Portão verde", alterada.getObjOrigemEndereco().getObservacao());
    }

    @Test
    public void destinationStepEstimatesAndInsertsTheDestination() throws Exception {
        // Delivery step for request 100. Only the origin's coordinates are needed to estimate the
        // new destination.
        open(2, "{\"SolicitacaoID\": 100, \"objOrigemEndereco\": {\"Lat\": \"-23.5631\", \"Lon\": \"-46.6544\"}}", null);
        assertEquals("Endereço de entrega", ((TextView) activity.findViewById(R.id.endereco_complemento_text_tipo)).getText().toString());

        Destino inserido = ((DestinoMercadoria) proximo(DestinoMercadoria.EXTRA_KEY)).getObjDestino();
        // 1002 is the id the server assigns to the inserted destination.
        assertEquals(1002, inserido.getDestinoID());
        // Straight-line distance in metres, converted to km and multiplied by 1.3. Here about
        // 1.154 km becomes about 1.50, and the time below is that times 3, about 4.50.
        double km = SphericalUtil.computeDistanceBetween(new com.google.android.gms.maps.model.LatLng(-23.5631, -46.6544),
                inserido.getLatLng()) / 1000.0 * 1.3;
        // The estimates are private fields read by reflection, compared with a 1e-9 tolerance.
        assertEquals(km, (double) ReflectionHelpers.getField(inserido, "DistanciaEstimada"), 1e-9);
        assertEquals(km * 3, (double) ReflectionHelpers.getField(inserido, "TempoEstimado"), 1e-9);
    }

    @Test
    public void storedContactOpensCheckedAndMaskedAndUncheckingSendsNull() throws Exception {
        // Existing destination 1000 that already has a contact, so the screen opens in edit mode.
        open(2, "{\"SolicitacaoID\": 100, \"objOrigemEndereco\": {\"Lat\": \"-23.5631\", \"Lon\": \"-46.6544\"}}",
                "{\"objDestino\": {\"DestinoID\": 1000, \"NomeContato\": \"Zé\", \"CelularContato\": \"1133334444\"}}");
        CheckBox contato = activity.findViewById(R.id.endereco_complemento_check_contato);
        assertTrue(contato.isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.endereco_complemento_layout_contato).getVisibility());
        // Ten digits get the landline mask: 1133334444 shows as (11) 3333-4444.
        assertEquals("(11) 3333-4444", edit(R.id.endereco_complemento_edit_celular).getText().toString());

        // Unchecking hides the contact layout, and the saved destination then carries null name
        // and phone, not the old values.
        contato.setChecked(false);
        assertEquals(View.GONE, activity.findViewById(R.id.endereco_complemento_layout_contato).getVisibility());
        Destino alterado = ((DestinoMercadoria) proximo(DestinoMercadoria.EXTRA_KEY)).getObjDestino();
        assertEquals(1000, alterado.getDestinoID());
        assertNull(alterado.getNomeContato());
        assertNull(alterado.getCelularContato());
    }

    @Test
    public void badPhoneAndEmailAreBothFieldErrorsAndNothingIsSent() {
        open(1, "{\"objAgrupamentoVeiculo\": {\"AgrupamentoVeiculoID\": 3}}", null);
        ((CheckBox) activity.findViewById(R.id.endereco_complemento_check_contato)).setChecked(true);
        edit(R.id.endereco_complemento_edit_celular).setText("11987654321");
        // Eleven digits get the mobile mask: 11987654321 shows as (11) 98765-4321.
        assertEquals("(11) 98765-4321", edit(R.id.endereco_complemento_edit_celular).getText().toString());

        // Nine digits and an address without a domain both fail.
        edit(R.id.endereco_complemento_edit_celular).setText("119876543");
        edit(R.id.endereco_complemento_edit_email).setText("ana@");
        activity.findViewById(R.id.endereco_complemento_btn_proximo).performClick();

        // Both field errors are shown together, and no dialog or finish follows, so validation
        // runs before any request.
        assertEquals("Celular inválido", ((TextInputLayout) activity.findViewById(R.id.endereco_complemento_textInput_celular)).getError());
        assertEquals("E-mail inválido", ((TextInputLayout) activity.findViewById(R.id.endereco_complemento_textInput_email)).getError());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusalIsShownInADialogAndTheScreenStays() throws Exception {
        // Id 999 is not found on the server.
        open(1, "{\"SolicitacaoID\": 999}", null);
        activity.findViewById(R.id.endereco_complemento_btn_proximo).performClick();
        // Waits until the server's refusal appears as an AlertDialog.
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Solicitação não encontrada.", message.getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pausingTheScreenCancelsItsRequest() throws Exception {
        open(1, "{\"objAgrupamentoVeiculo\": {\"AgrupamentoVeiculoID\": 3}}", null);
        activity.findViewById(R.id.endereco_complemento_btn_proximo).performClick();
        // Pauses straight after the click. The sleep and the idle give any late answer time to be
        // delivered, yet none arrives.
        controller.pause();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
    }
}

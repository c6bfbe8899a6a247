/*
 * Screen that changes the destination of an existing solicitation. It reads a SolicitacaoCliente
 * from the intent and lists its destinations. On the button it checks that an address was typed,
 * shows a progress dialog and geocodes the text to at most one Address. It then POSTs the
 * solicitation ID, the text, the coordinates and the postal code to
 * Solicitacao/AlterarDestinoSolicitacao. A successful reply is decoded and returned as the
 * activity result, and any failure closes the dialog and shows an alert.
 */
package br.com.wellaren.cluberlibrary.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.wellaren.cluberlibrary.AppConfig;
import br.com.wellaren.cluberlibrary.BaseActivity;
import br.com.wellaren.cluberlibrary.R;
import br.com.wellaren.cluberlibrary.adapter.DestinoDetalheAdapter;
import br.com.wellaren.cluberlibrary.classe.SolicitacaoCliente;
import br.com.wellaren.cluberlibrary.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.network.VolleyController;
import br.com.wellaren.cluberlibrary.util.AppUtil;
import br.com.wellaren.cluberlibrary.util.LogUtil;

import com.android.volley.Request;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Altera o destino de uma solicitação em andamento: mostra os destinos atuais, recebe o novo
 * endereço, busca suas coordenadas no Geocoder e envia a alteração ao webservice. Devolve
 * RESULT_OK com a SolicitacaoCliente alterada.
 */
public class DestinoActivity extends BaseActivity {

    /**
     * Also serves as the request tag; together with DESTINO_ALTERAR it names the request that
     * onPause_onDestroy cancels.
     */
    private static final String TAG = "DestinoActivity";

    private Activity activity;
    private Geocoder geocoder;

    private SolicitacaoCliente objSolicitacaoCliente;

    private TextInputLayout textInputEndereco;
    private EditText editEndereco;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destino);
        setDisplayHomeAsUpEnabled(true, true);

        activity = this;
        geocoder = new Geocoder(this);

        // The intent must carry this extra; without it, setting the adapter below throws
        // NullPointerException.
        objSolicitacaoCliente = (SolicitacaoCliente) getIntent().getSerializableExtra(SolicitacaoCliente.EXTRA_KEY);

        textInputEndereco = findViewById(R.id.destino_textInput_endereco);
        editEndereco = findViewById(R.id.destino_edit_endereco);
        Button btnAlterar = findViewById(R.id.destino_btn_alterar);
        RecyclerView recyclerView = findViewById(R.id.destino_recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new DestinoDetalheAdapter(activity, objSolicitacaoCliente.getLstDestino()));

        btnAlterar.setOnClickListener(btnAlterarClickListener);
    }

    @Override
    protected void onPause_onDestroy() {
        // Cancels the alteration request started in alterarDestino by its tag and name, on pause
        // as well as on destroy.
        VolleyController.getInstance(activity).cancelRequest(TAG, "DESTINO_ALTERAR");
    }

    private View.OnClickListener btnAlterarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears the earlier validation error first, so a retry does not show a stale message.
            textInputEndereco.setError(null);
            textInputEndereco.setErrorEnabled(false);

            String endereco = editEndereco.getText().toString().trim();
            // Input made only of spaces is empty after trim, and no dialog or request is started.
            if (endereco.isEmpty()) {
                textInputEndereco.setError(getString(R.string.msg_destino_endereco_vazio));
                return;
            }

            // The dialog stays open until alterarDestino or the request callback closes it on each
            // outcome.
            showProgressDialog(activity, "", getString(R.string.msg_destino_alterar_processando), true);
            buscarEndereco(endereco);
        }
    };

    /**
     * Busca as coordenadas do endereço; a partir da API 33 o Geocoder responde pelo listener.
     */
    private void buscarEndereco(final String endereco) {
        // From API 33 the asynchronous overload is used; below it, the blocking call runs here on
        // the UI thread.
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(endereco, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(final List<Address> addresses) {
                    // The listener may be called on a background thread, so the work moves back to
                    // the UI thread, where dialogs are touched and the request starts.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            alterarDestino(endereco, addresses);
                        }
                    });
                }

                @Override
                public void onError(String errorMessage) {
                    LogUtil.d(TAG, "buscarEndereco: onError: " + errorMessage);
                    // A geocoder error is treated like no match, so the user sees the not-found
                    // alert.
                    onGeocode(Collections.<Address>emptyList());
                }
            });
        } else {
            List<Address> addresses;
            try {
                addresses = geocoder.getFromLocationName(endereco, 1);
            } catch (IOException e) {
                e.printStackTrace();
                // An I/O failure, such as the geocoder having no network, also becomes an empty
                // list and leads to the not-found alert.
                addresses = Collections.emptyList();
            }
            alterarDestino(endereco, addresses);
        }
    }

    private void alterarDestino(String endereco, List<Address> addresses) {
        // Null is checked as well as empty, because the blocking Geocoder call may return null
        // when nothing matches.
        if (addresses == null || addresses.isEmpty()) {
            dismissProgressDialog();
            AppUtil.showAlertDialogOK(activity, getString(R.string.msg_destino_endereco_nao_encontrado));
            return;
        }

        // Only the first match is used; the lookup asked for at most one.
        Address address = addresses.get(0);
        String url = AppConfig.Defaults.getServerUrlWebservices() + "Solicitacao/AlterarDestinoSolicitacao";

        Map<String, String> params = new HashMap<>();
        // The ID comes from the solicitation passed in, and the typed text is sent as the new
        // address instead of the geocoder's formatted one.
        params.put("SolicitacaoID", String.valueOf(objSolicitacaoCliente.getObjSolicitacao().getSolicitacaoID()));
        params.put("DestinoEndereco", endereco);
        params.put("Lat", String.valueOf(address.getLatitude()));
        params.put("Lon", String.valueOf(address.getLongitude()));
        // getPostalCode may be null when the match has no postal code.
        params.put("CEP", address.getPostalCode());

        VolleyController.getInstance(activity)
                .makeRequest(Request.Method.POST, url, params, alterarDestinoVolleyCallback, TAG, "DESTINO_ALTERAR");
    }

    private VolleyCallback alterarDestinoVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();

            // The reply must hold a SolicitacaoCliente key whose value is the object as a JSON
            // string; getString throws JSONException when it is missing, after the dialog has
            // already closed.
            SolicitacaoCliente objAlterada = SolicitacaoCliente.decodeJson(response.getString("SolicitacaoCliente"));

            Intent intent = new Intent();
            intent.putExtra(SolicitacaoCliente.EXTRA_KEY, objAlterada);
            // The caller gets the updated object under SolicitacaoCliente.EXTRA_KEY with
            // RESULT_OK; every other exit leaves the default RESULT_CANCELED.
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "alterarDestinoVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();

            // Shows the server's message, or the screen's default text when the error has none, as
            // with an empty ErrorMessage.
            AppUtil.showAlertDialogOK(activity, errorMessage.getMessageOrDefault(getString(R.string.msg_destino_alterar_erro_default)));
        }
    };
}

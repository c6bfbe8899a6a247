/*
 * Collects the complementary data for an address that has already been chosen: an observation,
 * plus an optional contact name, phone and email. It then sends that address to the webservice,
 * either as the origin of a delivery request or as one of its destinations, and returns the
 * server's object to the caller through setResult. The intent extra "EXTRA_TIPO" selects the mode,
 * and carregarDados pre-fills the form from any existing origin or destination. The "next" button
 * validates the form, writes the fields into objDestino and posts it. Each request is tagged with
 * TAG so that onPause_onDestroy can cancel it.
 */
package br.com.wellaren.cluberlibrary.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.AppConfig;
import br.com.wellaren.cluberlibrary.BaseActivity;
import br.com.wellaren.cluberlibrary.R;
import br.com.wellaren.cluberlibrary.classe.Destino;
import br.com.wellaren.cluberlibrary.classe.DestinoMercadoria;
import br.com.wellaren.cluberlibrary.classe.SolicitacaoClienteEntrega;
import br.com.wellaren.cluberlibrary.classe.SolicitacaoEntrega;
import br.com.wellaren.cluberlibrary.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.network.VolleyController;
import br.com.wellaren.cluberlibrary.util.AppUtil;
import br.com.wellaren.cluberlibrary.util.LogUtil;
import br.com.wellaren.cluberlibrary.util.MaskUtil;
import br.com.wellaren.cluberlibrary.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.maps.android.SphericalUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EntregaEnderecoComplementoActivity extends BaseActivity
{
    /**
     * Serves both as the log tag and as the request group name that onPause_onDestroy passes when
     * cancelling requests.
     */
    private static final String TAG = "EntregaEnderecoComplementoActivity";

    private Activity activity;
    private SharedPreferences sharedPreferences;

    /**
     * Arrives through the intent; the create/alter callback replaces it with the request rebuilt
     * from the server response.
     */
    private SolicitacaoEntrega objSolicitacaoEntrega;
    /**
     * Null when a new destination is being added; when set, it supplies the pre-filled values and
     * the DestinoID to reuse.
     */
    private DestinoMercadoria objDestinoMercadoria;
    /**
     * The address being completed; the click handler writes the complementary fields into it, and
     * both POST methods read from it.
     */
    private Destino objDestino;

    /**
     * Only the value 1 means origin; any other value, including the default 0 when the extra is
     * missing, is treated as a destination.
     */
    private int mTipo;

    private TextView textTipo;
    private TextView textEndereco;
    private TextInputLayout textInputCelular;
    private TextInputLayout textInputEmail;
    private EditText editObs;
    private EditText editContato;
    private EditText editCelular;
    private EditText editEmail;
    private Button btnProximo;
    private CheckBox checkContato;
    private ViewGroup layoutContato;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_endereco_complemento);
        setDisplayHomeAsUpEnabled(true, true);

        activity = this;

        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        objSolicitacaoEntrega = (SolicitacaoEntrega) getIntent().getSerializableExtra(SolicitacaoEntrega.EXTRA_KEY);
        objDestinoMercadoria = (DestinoMercadoria) getIntent().getSerializableExtra(DestinoMercadoria.EXTRA_KEY);

        mTipo = getIntent().getIntExtra("EXTRA_TIPO", 0);
        objDestino = (Destino) getIntent().getSerializableExtra(Destino.EXTRA_KEY);

        layoutContato = findViewById(R.id.endereco_complemento_layout_contato);
        textTipo = findViewById(R.id.endereco_complemento_text_tipo);
        textInputCelular = findViewById(R.id.endereco_complemento_textInput_celular);
        textInputEmail = findViewById(R.id.endereco_complemento_textInput_email);
        textEndereco = findViewById(R.id.endereco_complemento_text_endereco);
        editObs = findViewById(R.id.endereco_complemento_edit_obs);
        editContato = findViewById(R.id.endereco_complemento_edit_contato);
        editCelular = findViewById(R.id.endereco_complemento_edit_celular);
        editEmail = findViewById(R.id.endereco_complemento_edit_email);
        checkContato = findViewById(R.id.endereco_complemento_check_contato);
        btnProximo = findViewById(R.id.endereco_complemento_btn_proximo);

        // Formats the phone as it is typed; validation and sending go through MaskUtil.unmask to
        // drop the mask again.
        editCelular.addTextChangedListener(MaskUtil.insert(MaskUtil.MaskType.TEL, editCelular));

        checkContato.setOnCheckedChangeListener(checkContatoCheckedChangeListener);
        btnProximo.setOnClickListener(btnProximoClickListener);

        // The checkbox listener is registered first, so a checked-state change made while loading
        // also updates the contact layout's visibility.
        carregarDados();
    }

    @Override
    protected void onPause_onDestroy()
    {
        // Cancels both request tags this screen can start, so a late response does not reach a
        // screen that is closing.
        VolleyController.getInstance(activity).cancelRequest(TAG, "SOLICITACAO_CRIAR", "ENTREGA_DESTINO_INSERIR");
    }

    private boolean isOrigem()
    {
        return mTipo == 1;
    }

    private void carregarDados()
    {
        // In origin mode the pre-fill comes from the request's current origin; in destination mode
        // it comes from the existing DestinoMercadoria, or from nothing for a new one.
        int tipoResId;
        Destino objOrigemEndereco = null;
        if (isOrigem())
        {
            tipoResId = R.string.pedido_ins_origem;
            objOrigemEndereco = objSolicitacaoEntrega.getObjOrigemEndereco();
        }
        else
        {
            tipoResId = R.string.pedido_ins_destino;
            if (objDestinoMercadoria != null)
                objOrigemEndereco = objDestinoMercadoria.getObjDestino();
        }

        textTipo.setText(tipoResId);
        // The displayed address always comes from objDestino, not from the pre-fill source.
        textEndereco.setText(objDestino.getDestinoEndereco());

        if (objOrigemEndereco != null)
        {
            editObs.setText(objOrigemEndereco.getObservacao());
            editContato.setText(objOrigemEndereco.getNomeContato());
            // Stored phone values are masked again for display.
            editCelular.setText(MaskUtil.mask(MaskUtil.MaskType.TEL, objOrigemEndereco.getCelularContato()));
            editEmail.setText(objOrigemEndereco.getEmailContato());
        }

        // The checkbox ends up checked when any contact field has text; for example, an email
        // alone still shows the contact section.
        if (TextUtils.isEmpty(editContato.getText()) && TextUtils.isEmpty(editCelular.getText()) && TextUtils.isEmpty(editEmail.getText()))
            checkContato.setChecked(false);
        else
            checkContato.setChecked(true);
    }

    private CompoundButton.OnCheckedChangeListener checkContatoCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    layoutContato.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
            };

    private View.OnClickListener btnProximoClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (validar())
            {
                String contato = null;
                String celular = null;
                String email = null;
                // When the box is unchecked, null contact values are sent even if the hidden
                // fields still hold text, which clears the contact data.
                if (checkContato.isChecked())
                {
                    contato = editContato.getText().toString().trim();
                    celular = MaskUtil.unmask(editCelular.getText().toString().trim());
                    email = editEmail.getText().toString().trim();
                }

                // The observation is saved whatever the checkbox state.
                objDestino.setDadosComplementares(editObs.getText().toString().trim(), contato, celular, email);

                if (isOrigem())
                    criarOuAlterarSolicitacao();
                else
                    inserirOuAlterarDestino();
            }
        }
    };

    /**
     * Returns true without inspecting the contact fields when the box is unchecked, because those
     * fields are not sent in that case.
     */
    private boolean validar()
    {
        // Old errors are cleared first, so a field that has been corrected no longer shows its
        // previous error.
        limparErros();

        String celular = editCelular.getText().toString().trim();
        String email = editEmail.getText().toString().trim();

        // Both fields are checked so that every error is shown at once
        return !checkContato.isChecked() || (celularContatoValid(celular) & emailContatoValid(email));
    }

    private void limparErros()
    {
        textInputCelular.setError(null);
        textInputCelular.setErrorEnabled(false);
        textInputEmail.setError(null);
        textInputEmail.setErrorEnabled(false);
    }

    /**
     * An empty phone is accepted; otherwise the unmasked value must be 10 or 11 characters long,
     * so a 9-character value sets an error and returns false.
     */
    private boolean celularContatoValid(String celular)
    {
        if (!celular.isEmpty())
        {
            String celUnmask = MaskUtil.unmask(celular);
            if (celUnmask.length() != 10 && celUnmask.length() != 11)
            {
                textInputCelular.setError(getString(R.string.msg_endereco_complemento_celular_invalido));
                return false;
            }
        }
        return true;
    }

    private boolean emailContatoValid(String email)
    {
        // An empty email is accepted; any other value must match Android's Patterns.EMAIL_ADDRESS.
        if (!email.isEmpty() && !isEmail(email))
        {
            textInputEmail.setError(getString(R.string.msg_endereco_complemento_email_invalido));
            return false;
        }
        return true;
    }

    private boolean isEmail(String target)
    {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private VolleyCallback criarSolicitacaoVolleyCallback = new VolleyCallback()
    {
        @Override
        public void onSuccess(JSONObject response) throws JSONException
        {
            // The dialog is dismissed before parsing, so a JSONException thrown below does not
            // leave it on screen.
            dismissProgressDialog();

            // The field holds a JSON string, which is decoded and then converted into a
            // SolicitacaoEntrega that is returned to the caller under its EXTRA_KEY.
            String strClienteEntrega = response.getString("SolicitacaoClienteEntrega");
            SolicitacaoClienteEntrega objClienteEntrega = SolicitacaoClienteEntrega.decodeJson(strClienteEntrega);
            objSolicitacaoEntrega = SolicitacaoEntrega.fromSolicitacaoCliente(objClienteEntrega);

            Intent intent = new Intent();
            intent.putExtra(SolicitacaoEntrega.EXTRA_KEY, objSolicitacaoEntrega);
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onError(ErrorMessage errorMessage)
        {
            LogUtil.d(TAG, "criarSolicitacaoVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();

            // Uses the server's message when there is one, falling back to a generic create-error
            // text.
            String message = errorMessage.getMessageOrDefault(getString(R.string.msg_solicitacao_criar_erro_default));
            AppUtil.showAlertDialogOK(activity, message);
        }
    };

    private void criarOuAlterarSolicitacao()
    {
        // Falls back to 0 when no user id is stored; it is only used when a new request is
        // created.
        long usuarioId = sharedPreferences.getLong("USUARIO_ID", 0L);
        // A positive id means the request already exists, so only its origin is altered; an id of
        // 0 or less creates a new request.
        boolean alterar = objSolicitacaoEntrega.getSolicitacaoId() > 0L;

        String methodName;
        String url = AppConfig.Defaults.getServerUrlWebservices() + "Solicitacao/";

        Map<String, String> params = new HashMap<>();
        if (alterar)
        {
            methodName = "AlterarOrigemSolicitacaoEntrega";
            url += methodName;
            params.put("SolicitacaoID", String.valueOf(objSolicitacaoEntrega.getSolicitacaoId()));
        }
        else
        {
            methodName = "CriarSolicitacaoEntrega";
            url += methodName;
            params.put("ClienteID", String.valueOf(usuarioId));
            params.put("Ambiente", "A");
            // The create branch needs objAgrupamentoVeiculo to be set on the request.
            params.put("AgrupamentoVeiculoID", String.valueOf(objSolicitacaoEntrega.getObjAgrupamentoVeiculo().getAgrupamentoVeiculoID()));
        }

        // Both branches send the same origin fields, including the complementary data the click
        // handler just wrote into objDestino.
        params.put("OrigemEndereco", objDestino.getDestinoEndereco());
        params.put("OrigemLat", objDestino.getLat());
        params.put("OrigemLon", objDestino.getLon());
        params.put("OrigemCEP", objDestino.getCEP());
        params.put("OrigemPlaceID", objDestino.getPlaceID());
        params.put("OrigemObservacao", objDestino.getObservacao());
        params.put("NomeContato", objDestino.getNomeContato());
        params.put("EmailContato", objDestino.getEmailContato());
        params.put("CelularContato", objDestino.getCelularContato());
        params.put("MapsApiID", String.valueOf(objDestino.getMapsApiID()));
        params.put("CidadeDesc", objDestino.getCidadeDesc());
        params.put("EstadoSigla", objDestino.getEstadoSigla());
        // Needs objRegiao to be set on objDestino.
        params.put("EntregaQualquerEndereco", String.valueOf(objDestino.getObjRegiao().getEntregaQualquerEndereco()));

        // Shown before the request starts; both callbacks dismiss it.
        showProgressDialog(activity, "", getString(R.string.msg_solicitacao_criar_processando), true);

        VolleyController.getInstance(activity)
                .makeRequest(Request.Method.POST, url, params, criarSolicitacaoVolleyCallback,
                        TAG, "SOLICITACAO_CRIAR");
    }

    private VolleyCallback inserirDestinoVolleyCallback = new VolleyCallback()
    {
        @Override
        public void onSuccess(JSONObject response) throws JSONException
        {
            dismissProgressDialog();

            String strObj = response.getString("DestinoMercadoria");
            // This local object shadows the field; the field itself keeps its intent value.
            DestinoMercadoria objDestinoMercadoria = DestinoMercadoria.decodeJson(strObj);

            Intent intent = new Intent();
            intent.putExtra(DestinoMercadoria.EXTRA_KEY, objDestinoMercadoria);
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onError(ErrorMessage errorMessage)
        {
            LogUtil.d(TAG, "inserirDestinoVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();

            String message = errorMessage.getMessageOrDefault(getString(R.string.msg_mercadorias_destino_ins_erro_default));
            AppUtil.showAlertDialogOK(activity, message);
        }
    };

    private void inserirOuAlterarDestino()
    {
        // When an existing destination is being edited, its DestinoID is copied over; otherwise
        // objDestino keeps the id it arrived with.
        if (objDestinoMercadoria != null)
            objDestino.setDestinoID(objDestinoMercadoria.getObjDestino().getDestinoID());

        objDestino.setSolicitacaoID(objSolicitacaoEntrega.getSolicitacaoId());

        // Straight-line metres from the request's origin are converted to kilometres and
        // multiplied by 1.3, and the time estimate is 3 minutes per kilometre. For example, 10,000
        // m gives 10 km, then 13 km and 39 min. The request's origin address must already be set.
        double distanciaKm = (SphericalUtil.computeDistanceBetween(
                objSolicitacaoEntrega.getObjOrigemEndereco().getLatLng(), objDestino.getLatLng()) / 1000.0) * 1.3;
        double distanciaTempoMin = distanciaKm * 3.0;
        objDestino.setDistanciaETempo(distanciaKm, distanciaTempoMin);

        String url = AppConfig.Defaults.getServerUrlWebservices() + "Destino/IncluirDestinoMercadoria";

        Map<String, String> params = new HashMap<>();
        // The whole objDestino, including the distance and time set above, is serialized by Gson
        // into this single parameter.
        params.put("objDestino", new Gson().toJson(objDestino));

        showProgressDialog(activity, "", getString(R.string.msg_mercadorias_destino_ins_processando), true);

        VolleyController.getInstance(activity)
                .makeRequest(Request.Method.POST, url, params, inserirDestinoVolleyCallback,
                        TAG, "ENTREGA_DESTINO_INSERIR");
    }
}

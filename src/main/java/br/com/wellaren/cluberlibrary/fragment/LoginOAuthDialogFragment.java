package br.com.wellaren.cluberlibrary.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import br.com.wellaren.cluberlibrary.AppConfig;
import br.com.wellaren.cluberlibrary.R;
import br.com.wellaren.cluberlibrary.classe.Cliente;
import br.com.wellaren.cluberlibrary.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.network.VolleyController;
import br.com.wellaren.cluberlibrary.util.AppUtil;
import br.com.wellaren.cluberlibrary.util.LogUtil;
import br.com.wellaren.cluberlibrary.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragmento Dialog para vincular o login com Facebook ou Google a um Cliente já cadastrado.<br>
 * <br>
 * Neste fragmento carregamos os dados do Facebook/Google para que o usuário efetue o vínculo informando<br>
 * a sua senha, pois o e-mail (utilizado como LOGIN) já está cadastrado na tabela de Cliente.
 */
public class LoginOAuthDialogFragment extends AppCompatDialogFragment {

    private static final String TAG = "LoginOAuthDialogFragment";

    private Activity activity;

    private Cliente objUsuario;
    private String facebookID;
    private String googleID;

    private ProgressDialog progressDialog;
    private SharedPreferences sharedPreferences;

    // Componentes
    private TextView textNome;
    private TextView textEmail;
    private EditText editSenha;
    private TextInputLayout textInputSenha;

    /**
     * Resposta da requisição de vínculo do Volley
     */
    private VolleyCallback loginOAuthVolleyCallback = new VolleyCallback() {
        // Runs when the link request succeeds. The progress dialog is closed first in every
        // outcome so it never outlives the request. If the response has no "Cliente" key, nothing
        // else happens and the dialog stays open.
        @Override
        public void onSuccess(JSONObject result) throws JSONException {

            if ((null != progressDialog) && (progressDialog.isShowing())) {
                progressDialog.dismiss();
            }

            if (result.has("Cliente")) {

                final Cliente objCliente = new Gson().fromJson(result.getString("Cliente"), Cliente.class);

                // An empty password in the returned Cliente means the server rejected the
                // credentials, and the dialog stays open so the user can try again. Only a
                // non-empty password hands the Cliente to the host and closes the dialog.
                if (objCliente.getSenha().equals("")) {
                    Toast.makeText(activity, R.string.msg_login_oauth_erro_credenciais, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, R.string.msg_login_oauth_ok, Toast.LENGTH_LONG).show();

                    // Interface para comunicação com a Activity
                    mListener.onDialogPositiveClick(objCliente);

                    // Fecha a tela
                    dismiss();
                }
            }
        }

        @Override
        public void onError(ErrorMessage error) {
            LogUtil.d(TAG, "loginOAuthVolleyCallback: onError: " + error);

            if ((null != progressDialog) && (progressDialog.isShowing())) {
                progressDialog.dismiss();
            }

            // Falls back to the generic link error text when the server sent no message of its
            // own.
            String msg = error.getMessageOrDefault(activity.getString(R.string.msg_login_oauth_erro_default));

            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        }
    };

    /* ---------------- FUNÇÕES DE CICLO DE VIDA ----------------*/

    /**
     * Método para instanciar este fragmento
     *
     * @param objCliente objeto Cliente
     * @param facebookID ID do Facebook
     * @param googleID ID do Google
     * @return novo fragmento
     */
    public static LoginOAuthDialogFragment newInstance(Cliente objCliente, String facebookID, String googleID) {

        // Arguments go into a Bundle so they survive the system recreating the fragment. The IDs
        // are stored as Serializable and must be read back the same way in onCreate.
        LoginOAuthDialogFragment loginOAuthDialogFragment = new LoginOAuthDialogFragment();

        // Passando os argumentos para o fragmento
        Bundle args = new Bundle();
        args.putSerializable(Cliente.EXTRA_KEY, objCliente);
        args.putSerializable("facebookID", facebookID);
        args.putSerializable("googleID", googleID);

        loginOAuthDialogFragment.setArguments(args);

        return loginOAuthDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created through newInstance, because carregarDados reads objUsuario
        // when the dialog is built.
        if (null != getArguments()) {
            objUsuario = (Cliente) getArguments().getSerializable(Cliente.EXTRA_KEY);
            facebookID = (String) getArguments().getSerializable("facebookID");
            googleID = (String) getArguments().getSerializable("googleID");
        }

        // Cached for the toasts and the progress dialog used by the request callbacks.
        activity = getActivity();
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(activity);

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_login_oauth, null);

        textNome = v.findViewById(R.id.login_facebook_text_nome);
        textEmail = v.findViewById(R.id.login_facebook_text_email);
        textInputSenha = v.findViewById(R.id.login_facebook_textInput_senha);
        editSenha = v.findViewById(R.id.login_facebook_edit_senha);

        // Construindo o Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The positive button gets a null listener because AlertDialog closes itself after a
        // button listener runs. The real listener is set in onShow, so a failed validation keeps
        // the dialog open.
        builder.setView(v)
                .setMessage(R.string.login_oauth_label_informativo)
                // Botões OK e Cancelar
                .setPositiveButton(R.string.dialog_vincular, null) // Null para tratar o clique no onClickListener abaixo (ao exibir o Dialog)
                .setNegativeButton(R.string.dialog_cancelar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Nada ao cancelar
                    }
                });

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                // getButton only returns the button once the dialog is shown, so the lookup
                // happens here.
                Button btnSalvar = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnSalvar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // se estiver apresentando erros de validação não deixa prosseguir
                        if (validar()) {
                            vincular();
                        }
                    }
                });
            }

        });

        // Carregando os dados na tela
        carregarDados();

        return dialog;
    }

    /* ---------------- FUNÇÕES PRIVADAS ----------------*/

    /**
     * Carrega os dados na tela
     */
    private void carregarDados() {
        textNome.setText(objUsuario.getClienteNome());
        textEmail.setText(objUsuario.getEmail());
    }

    /**
     * Validando os campos obrigatórios
     *
     * @return {@code true} se estiver ok, {@code false} caso contrário
     */
    private boolean validar() {
        boolean valido = true;

        // Earlier errors are cleared first so a field that is now filled in loses its message.
        limparErros();

        String senha = editSenha.getText().toString();

        if (senha.isEmpty()) {
            valido = false;
            textInputSenha.setError(getString(R.string.msg_login_oauth_senha_vazio));
        }

        return valido;
    }

    /**
     * Limpa as mensagens de validação dos campos da tela
     */
    private void limparErros() {
        textInputSenha.setError(null);
        // Disabling the error also removes the space the layout reserved for the message.
        textInputSenha.setErrorEnabled(false);
    }

    /**
     * Realiza o vínculo do login do Facebook ou Google com o Usuário<br>
     * <br>
     * Envia o e-mail do usuário, a senha informada e os IDs do Facebook/Google<br>
     * para o webservice efetuar o vínculo.
     */
    private void vincular() {

        // Reuses the progress dialog while it is showing, so repeated taps do not stack dialogs.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(activity, "", getString(R.string.msg_login_oauth_processando), true);
        }

        // The typed password is sent as is. The FCM token goes as an empty string when none has
        // been stored.
        String senha = editSenha.getText().toString();
        // Obtendo o token do Firebase Cloud Message
        String tokenFCM = sharedPreferences.getString("FCM_ID", "");

        String url = AppConfig.Defaults.getServerUrlWebservices() + "Cliente/LoginOauth";

        Map<String, String> params = new HashMap<>();
        // The e-mail is sent as the login, because the account is identified by it.
        params.put("login", objUsuario.getEmail());
        params.put("senha", senha);
        params.put("fcmId", tokenFCM);
        params.put("plataforma", "A");
        params.put("versaoDispositivo", AppUtil.getAndroidVersion());
        params.put("modeloDispositivo", AppUtil.getDeviceName());
        // The library version code and name are fixed values sent with every link request.
        params.put("versionCodeLib", "172");
        params.put("versionNameLib", "7.0.2");
        // Both IDs are always put in the map, and an ID passed in as null stays null here.
        params.put("facebookID", facebookID);
        params.put("googleID", googleID);
        params.put("usuarioNome", objUsuario.getClienteNome());

        // Enviando a requisição
        VolleyController.getInstance(activity)
                .makeRequest(Request.Method.POST, url, params, loginOAuthVolleyCallback, TAG, "VINCULAR_OAUTH");
    }

    /* ---------------- INTERFACE DA ACTIVITY ----------------*/

    /**
     * The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     */
    public interface LoginOAuthDialogListener {
        void onDialogPositiveClick(Cliente objUsuario);
    }

    /** Interface para comunicação com a Activity */
    private LoginOAuthDialogListener mListener;

    /* ---------------- FUNÇÕES DE CICLO DE VIDA ----------------*/

    /**
     * Recuperando o listener da activity
     */
    @Override
    public void onAttach(Context context) {
        // onAttach runs before onCreate, so mListener is set before any request can finish. A host
        // that does not implement LoginOAuthDialogListener fails here at attach time rather than
        // on the first successful link.
        super.onAttach(context);

        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the listener so we can send events to the host
            mListener = (LoginOAuthDialogListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString() + " must implement LoginOAuthDialogListener");
        }
    }

}

/*
 * Robolectric tests of LoginOAuthDialogFragment against the StandIn rule's web service. Each test
 * shows the dialog for a client over a host activity that implements the dialog's listener, types
 * a password and presses the positive button. It then waits with StandIn.await for Volley's reply
 * before checking the client handed to the host, the latest toast and whether the dialog is still
 * open.
 */
package br.com.wellaren.cluberlibrary.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import br.com.wellaren.cluberlibrary.R;
import br.com.wellaren.cluberlibrary.StandIn;
import br.com.wellaren.cluberlibrary.classe.Cliente;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginOAuthDialogFragmentTest {

    /** The library's caller: an activity that implements the dialog's listener. */
    public static class HostActivity extends AppCompatActivity implements LoginOAuthDialogFragment.LoginOAuthDialogListener {
        /**
         * Set only by onDialogPositiveClick, so null means the account was never linked.
         */
        Cliente vinculado;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that it is in place before any view or
            // dialog of this activity is created.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onDialogPositiveClick(Cliente objUsuario) {
            vinculado = objUsuario;
        }
    }

    /**
     * The rule starts a fresh service and VolleyController before each test and stops them
     * afterwards.
     */
    @Rule
    public final StandIn standIn = new StandIn();
    private HostActivity host;
    private LoginOAuthDialogFragment fragment;
    private AlertDialog dialog;

    private void show(String nome, String email) {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        Cliente cliente = new Gson().fromJson("{\"ClienteNome\": \"" + nome + "\", \"Email\": \"" + email + "\"}", Cliente.class);
        fragment = LoginOAuthDialogFragment.newInstance(cliente, "fb-77", null);
        fragment.show(host.getSupportFragmentManager(), "login");
        // Running pending transactions and idling the main looper makes the dialog show right
        // away, so getDialog returns it.
        host.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AlertDialog) fragment.getDialog();
    }

    private void vincular(String senha) {
        ((EditText) dialog.findViewById(R.id.login_facebook_edit_senha)).setText(senha);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void rightPasswordLinksTheAccountAndHandsTheClientToTheHost() throws Exception {
        show("Maria Souza", "maria@exemplo.com.br");
        assertEquals("Maria Souza", ((TextView) dialog.findViewById(R.id.login_facebook_text_nome)).getText().toString());
        assertEquals("maria@exemplo.com.br", ((TextView) dialog.findViewById(R.id.login_facebook_text_email)).getText().toString());

        vincular("segredo123");
        // The password matches the service's seed data, and the client handed to the host carries
        // the typed password.
        StandIn.await(() -> host.vinculado != null);

        assertEquals("segredo123", host.vinculado.getSenha());
        assertEquals("Conta vinculada com sucesso!", ShadowToast.getTextOfLatestToast());
        // Idling once more lets the dismissal run, after which the fragment no longer has a
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragment.getDialog());
    }

    @Test
    public void emptyPasswordIsAFieldErrorAndSendsNothing() {
        show("Maria Souza", "maria@exemplo.com.br");
        // An empty password is rejected on the field itself before any request, so no toast
        // appears and the dialog stays open.
        vincular("");

        TextInputLayout senha = dialog.findViewById(R.id.login_facebook_textInput_senha);
        assertEquals("Informe a senha", senha.getError().toString());
        assertTrue(dialog.isShowing());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void wrongPasswordKeepsTheDialogOpen() throws Exception {
        show("Maria Souza", "maria@exemplo.com.br");
        vincular("errada");
        // A refused password comes back as a server message, which is shown as a toast while the
        // dialog stays open.
        StandIn.await(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Senha incorreta.", ShadowToast.getTextOfLatestToast());
        assertNull(host.vinculado);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void unknownEmailShowsTheServersMessage() throws Exception {
        show("Ana", "ana@exemplo.com.br");
        vincular("x");
        StandIn.await(() -> ShadowToast.getLatestToast() != null);

        assertEquals("E-mail não cadastrado.", ShadowToast.getTextOfLatestToast());
        assertFalse(host.vinculado != null);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void noMessageFromTheServerShowsTheDefaultText() throws Exception {
        show("Maria Souza", "maria@exemplo.com.br");
        // With the service stopped, the request fails without any server message, so the dialog's
        // default text is shown.
        standIn.stop();
        vincular("segredo123");
        StandIn.await(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Não foi possível vincular a sua conta. Tente novamente.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }
}

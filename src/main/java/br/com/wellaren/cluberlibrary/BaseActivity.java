/*
 * Base for the library's screens: each subclass supplies onPause_onDestroy, which runs from both
 * onPause and onDestroy, so pending work is cleaned up whenever the screen leaves the foreground
 * and again when it is torn down. One progress dialog is kept in a single field.
 * showProgressDialog closes any earlier dialog before it opens a new one, and onDestroy closes the
 * dialog before the activity goes away. The action bar's home button finishes the screen, and
 * error toasts fall back to a default text when the error carries no message.
 */
package br.com.wellaren.cluberlibrary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import br.com.wellaren.cluberlibrary.network.ErrorMessage;

/**
 * Activity base das telas da biblioteca: botão de voltar na action bar, diálogo de progresso,
 * toast de erro e onPause_onDestroy, chamado quando a tela pausa e quando é destruída (para
 * cancelar as requisições pendentes).
 */
public abstract class BaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    /**
     * May run twice for one screen, first on pause and then on destroy, so implementations must
     * tolerate repeated calls.
     */
    protected abstract void onPause_onDestroy();

    @Override
    protected void onPause() {
        super.onPause();
        onPause_onDestroy();
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before the subclass cleanup and the super call, so it is never left
        // attached to a destroyed window.
        dismissProgressDialog();
        onPause_onDestroy();
        super.onDestroy();
    }

    protected void setDisplayHomeAsUpEnabled(boolean showHomeAsUp, boolean homeButtonEnabled) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
            actionBar.setHomeButtonEnabled(homeButtonEnabled);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void showProgressDialog(Activity activity, String title, String message, boolean indeterminate) {
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(activity, title, message, indeterminate);
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so a later call never acts on
        // a stale dialog.
        progressDialog = null;
    }

    protected void showErrorToast(Context context, ErrorMessage error, String defaultMessage) {
        Toast.makeText(context, error.getMessageOrDefault(defaultMessage), Toast.LENGTH_LONG).show();
    }
}

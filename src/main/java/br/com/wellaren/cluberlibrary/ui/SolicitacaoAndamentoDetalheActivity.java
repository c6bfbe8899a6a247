/*
 * Shows the details of a request in progress and lets the user cancel it or change its
 * destination. onCreate reads the request and the optional provider/vehicle from the Intent extras
 * and binds the views. It then registers a local close receiver and fills the screen through
 * prepararViews and exibirDados. Cancelling goes from a confirmation dialog to cancelar, whose
 * callback returns RESULT_OK with EXTRA_CANCELADO and finishes. Changing the destination opens
 * DestinoActivity for a result, and onActivityResult forwards that result with
 * EXTRA_ENDERECO_ALTERADO added.
 */
package br.com.wellaren.cluberlibrary.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.TooltipCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.wellaren.cluberlibrary.AppConfig;
import br.com.wellaren.cluberlibrary.BaseActivity;
import br.com.wellaren.cluberlibrary.R;
import br.com.wellaren.cluberlibrary.adapter.DestinoDetalheAdapter;
import br.com.wellaren.cluberlibrary.classe.PrestadorVeiculo;
import br.com.wellaren.cluberlibrary.classe.Solicitacao;
import br.com.wellaren.cluberlibrary.classe.SolicitacaoCliente;
import br.com.wellaren.cluberlibrary.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.network.VolleyController;
import br.com.wellaren.cluberlibrary.util.AppUtil;
import br.com.wellaren.cluberlibrary.util.LogUtil;
import br.com.wellaren.cluberlibrary.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SolicitacaoAndamentoDetalheActivity extends BaseActivity {

	private static final String TAG = SolicitacaoAndamentoDetalheActivity.class.getSimpleName();
	/**
	 * Request code shared by the destination button's startActivityForResult and the check in
	 * onActivityResult; the two must match for the result to be forwarded.
	 */
	private static final int REQUEST_ENDERECO_ALTERAR = 1001;

	private Activity activity;
	private SharedPreferences sharedPreferences;

	/**
	 * Required: prepararViews, exibirDados and the listeners dereference it without a null check,
	 * so the Intent must carry it under SolicitacaoCliente.EXTRA_KEY.
	 */
	private SolicitacaoCliente objSolicitacaoCliente;
	/**
	 * May be null, in which case exibirDados leaves the provider, vehicle and level views as the
	 * layout defines them.
	 */
	private PrestadorVeiculo objPrestadorVeiculo;

	private ImageView imgPrestador, imgNivelPrestador;
	private TextView textPrestadorNome;
	private TextView textPrestadorNota;
	private TextView textVeiculo;
	private TextView textVeiculoPlaca;
	private TextView textEndereco;
	private TextView textOrigemObservacao;
	private TextView textValor;
	private TextView textFormaPagamento;
	private Button btnCancelar;
	private Button btnAlterarDestino;
	private RecyclerView recyclerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_solicitacao_andamento_detalhe);

		//Guardar classe que estende Activity nesta Activity
		activity = this;

		//Carregar classe de preferencias do aplicativo
		sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

		//Carregar dados passados via Intent
		objSolicitacaoCliente = (SolicitacaoCliente) getIntent().getSerializableExtra(SolicitacaoCliente.EXTRA_KEY);
		objPrestadorVeiculo = (PrestadorVeiculo) getIntent().getSerializableExtra(PrestadorVeiculo.EXTRA_KEY);

		//Carregar componentes
		imgPrestador = findViewById(R.id.solicitacao_andamento_detalhe_img_prestador);
		textPrestadorNome = findViewById(R.id.solicitacao_andamento_detalhe_text_prestador);
		textPrestadorNota = findViewById(R.id.solicitacao_andamento_detalhe_text_prestador_nota);
		textVeiculo = findViewById(R.id.solicitacao_andamento_detalhe_text_veiculo);
		textVeiculoPlaca = findViewById(R.id.solicitacao_andamento_detalhe_text_veiculo_placa);
		textEndereco = findViewById(R.id.solicitacao_detalhe_text_endereco);
		textOrigemObservacao = findViewById(R.id.solicitacao_andamento_detalhe_text_origem_observacao);
		textValor = findViewById(R.id.solicitacao_detalhe_text_valor);
		textFormaPagamento = findViewById(R.id.solicitacao_detalhe_text_forma_pagamento);
		btnCancelar = findViewById(R.id.solicitacao_andamento_detalhe_btn_cancelar);
		btnAlterarDestino = findViewById(R.id.solicitacao_andamento_detalhe_btn_alterar_destino);
		recyclerView = findViewById(R.id.solicitacao_detalhe_recyclerView);
		imgNivelPrestador = findViewById(R.id.solicitacao_andamento_detalhe_img_prestador_nivel);

		//Configurar layout manager
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
		mLayoutManager.setOrientation(RecyclerView.VERTICAL);
		recyclerView.setLayoutManager(mLayoutManager);
		// false lets the RecyclerView's size follow the number of destinations supplied in
		// exibirDados.
		recyclerView.setHasFixedSize(false);

		//Setar listener
		btnCancelar.setOnClickListener(btnCancelarClickListener);
		btnAlterarDestino.setOnClickListener(btnAlterarDestinoClickListener);

		//Registrar LocalBroadcastManager
		LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(mSolicitacaoReceiver, new IntentFilter("ACTION_SOLICITACAO_CLOSE"));

		// Both methods write into the views found above, so they must run after every findViewById
		// and after the layout manager is set.
		prepararViews();
		exibirDados();
	}

	/**
	 * The cancel button is shown only while the request is waiting (isAguardando); once it has
	 * moved past that state the user can no longer cancel from here.
	 */
	private void prepararViews() {
		if (objSolicitacaoCliente.getObjSolicitacao().isAguardando()) {
			btnCancelar.setVisibility(View.VISIBLE);
		} else {
			btnCancelar.setVisibility(View.GONE);
		}
		//Esconder botão para alterar destino para o tipo de pagamento 40
		btnAlterarDestino.setVisibility(objSolicitacaoCliente.getObjFormaPagamento().getTipoPagamentoID() == 40L ? View.GONE : View.VISIBLE);
	}

	/**
	 * Fills the screen from the two Intent objects; the provider block runs only when a provider
	 * was passed, while origin, destinations, value and payment form are filled in every case.
	 */
	private void exibirDados() {
		Solicitacao objSolicitacao = objSolicitacaoCliente.getObjSolicitacao();
		if (objPrestadorVeiculo != null) {

			//Preparar imagem do prestador
			if (!TextUtils.isEmpty(objPrestadorVeiculo.getFoto())) {
				// The photo is loaded only when a non-empty address is present; otherwise the
				// image the layout sets is kept.
				Glide.with(activity).load(objPrestadorVeiculo.getFoto()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(imgPrestador);
			}

			textPrestadorNome.setText(objPrestadorVeiculo.getPrestadorNome());
			textPrestadorNota.setText(getString(R.string.nota, objPrestadorVeiculo.getNota()));
			textVeiculo.setText(objPrestadorVeiculo.getVeiculoDesc());
			textVeiculoPlaca.setText(objPrestadorVeiculo.getPlaca());

			// Level IDs 1 to 4 map to bronze, silver, gold and diamond badges with matching
			// tooltips, for example a level of 3 shows the gold icon with "Selo Ouro"; any other
			// value hides the badge.
			if (objPrestadorVeiculo.getTipoNivelID() == 1L) {
				imgNivelPrestador.setImageResource(R.drawable.ic_nivelbronze_26dp);
				TooltipCompat.setTooltipText(imgNivelPrestador, "Selo Bronze");
			} else if (objPrestadorVeiculo.getTipoNivelID() == 2L) {
				imgNivelPrestador.setImageResource(R.drawable.ic_nivelprata_26dp);
				TooltipCompat.setTooltipText(imgNivelPrestador, "Selo Prata");
			} else if (objPrestadorVeiculo.getTipoNivelID() == 3L) {
				imgNivelPrestador.setImageResource(R.drawable.ic_nivelouro_26dp);
				TooltipCompat.setTooltipText(imgNivelPrestador, "Selo Ouro");
			} else if (objPrestadorVeiculo.getTipoNivelID() == 4L) {
				imgNivelPrestador.setImageResource(R.drawable.ic_niveldiamante_26dp);
				TooltipCompat.setTooltipText(imgNivelPrestador, "Selo Diamante");
			} else {
				imgNivelPrestador.setVisibility(View.GONE);
			}


		}
		textEndereco.setText(objSolicitacao.getOrigemEndereco());
		textOrigemObservacao.setText(objSolicitacao.getOrigemObservacao());
		// The observation line is collapsed when there is no observation, so no empty row takes up
		// space.
		textOrigemObservacao.setVisibility(TextUtils.isEmpty(objSolicitacao.getOrigemObservacao()) ? View.GONE : View.VISIBLE);

		// Each destination of the request is rendered by DestinoDetalheAdapter in the vertical
		// list configured in onCreate.
		recyclerView.setAdapter(new DestinoDetalheAdapter(activity, objSolicitacaoCliente.getLstDestino()));

		// The currency symbol from R.string.moeda and the total value are both formatted through
		// the R.string.valor pattern.
		textValor.setText(getString(R.string.valor, getString(R.string.moeda), objSolicitacaoCliente.getValorTotal()));
		textFormaPagamento.setText(objSolicitacaoCliente.getObjFormaPagamento().getDescricao());
		// Any compound drawable is cleared first, so the text shows without an icon until the icon
		// loads, and stays that way when the payment form has no icon.
		textFormaPagamento.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		if (!TextUtils.isEmpty(objSolicitacaoCliente.getObjFormaPagamento().getIcone())) {
			// The icon is requested at 16dp in both directions, converted to pixels for this
			// device, so it lines up with the text size.
			final int sizePx = AppUtil.convertDpToPx(activity, 16);
			Glide.with(activity).asDrawable().load(objSolicitacaoCliente.getObjFormaPagamento().getIcone())
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.apply(new RequestOptions().override(sizePx, sizePx))
					.into(new CustomTarget<Drawable>() {
				@Override
				public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
					// The loaded drawable is placed to the left of the payment description.
					textFormaPagamento.setCompoundDrawablesWithIntrinsicBounds(resource, null, null, null);
				}

				@Override
				public void onLoadCleared(@Nullable Drawable placeholder) {
				}
			});
		}
	}

	/**
	 * Builds a confirmation dialog whose positive button calls cancelar and whose negative button
	 * only closes the dialog.
	 */
	private View.OnClickListener btnCancelarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity)
					.setMessage(R.string.msg_dialog_cancelar_solicitacao)
					.setPositiveButton(R.string.dialog_confirmar, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancelar();
						}
					})
					.setNegativeButton(R.string.dialog_cancelar, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			// When the request carries a cancellation-fee message, a custom view holding it is
			// added below the standard message; an empty message leaves the plain dialog.
			String msgTaxaCancelamento = objSolicitacaoCliente.getMsgTaxaCancelamento(getApplicationContext());
			if (!TextUtils.isEmpty(msgTaxaCancelamento)) {
				View dialogView = View.inflate(activity, R.layout.dialog_cancelar, null);
				TextView textMsg = dialogView.findViewById(R.id.cancelar_text_msg);
				textMsg.setText(msgTaxaCancelamento);

				builder.setView(dialogView);
			}

			builder.show();


		}
	};

	/**
	 * Hands the whole request to DestinoActivity; the outcome comes back through onActivityResult
	 * under REQUEST_ENDERECO_ALTERAR.
	 */
	private View.OnClickListener btnAlterarDestinoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, DestinoActivity.class);
			intent.putExtra(SolicitacaoCliente.EXTRA_KEY, objSolicitacaoCliente);
			startActivityForResult(intent, REQUEST_ENDERECO_ALTERAR);
		}
	};

	/**
	 * Closes this screen when another part of the app announces that a request was closed. The
	 * broadcast must name the same request ID. For example, a broadcast for request 57 finishes
	 * this screen only while it shows request 57. A broadcast without the extra yields ID 0.
	 */
	private BroadcastReceiver mSolicitacaoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d(TAG, "mSolicitacaoReceiver: " + intent.getAction());
			if (intent.getAction().equals("ACTION_SOLICITACAO_CLOSE")) {
				long solicitacaoID = intent.getLongExtra("EXTRA_SOLICITACAO_ID", 0L);
				if (objSolicitacaoCliente != null && objSolicitacaoCliente.getObjSolicitacao().getSolicitacaoID() == solicitacaoID) {
					finish();
				}
			}
		}
	};

	/**
	 * Builds the cancel URL with the request ID and tipo=C as query parameters and an empty
	 * parameter map, for example ending in CancelarSolicitacao?solicitacaoID=57&tipo=C. It shows a
	 * progress dialog, then sends a POST tagged with TAG and "SOLICITACAO_CANCELAR".
	 */
	private void cancelar() {
		String url = AppConfig.Defaults.getServerUrlWebservices() + "Solicitacao/CancelarSolicitacao";
		url += "?solicitacaoID=" + objSolicitacaoCliente.getObjSolicitacao().getSolicitacaoID();
		url += "&tipo=C";

		HashMap<String, String> params = new HashMap<String, String>();

		showProgressDialog(activity, "", getString(R.string.msg_solicitacao_andamento_detalhe_cancelar_processando), true);
		VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, params, cancelarVolleyCallback, TAG, "SOLICITACAO_CANCELAR");
	}

	/**
	 * On success it ignores the response body, confirms with a toast and returns RESULT_OK with
	 * EXTRA_CANCELADO so the caller can refresh. On error it only hides the progress and shows the
	 * error or a default message, leaving the screen open.
	 */
	private VolleyCallback cancelarVolleyCallback = new VolleyCallback() {

		@Override
		public void onSuccess(JSONObject response) throws JSONException {
			dismissProgressDialog();
			Toast.makeText(getApplicationContext(), R.string.msg_solicitacao_andamento_detalhe_cancelar_ok_default, Toast.LENGTH_LONG).show();

			Intent data = new Intent();
			data.putExtra("EXTRA_CANCELADO", true);
			setResult(Activity.RESULT_OK, data);
			finish();
		}

		@Override
		public void onError(ErrorMessage error) {
			LogUtil.d(TAG, "cancelarVolleyCallback: onError: " + error);
			dismissProgressDialog();
			showErrorToast(getApplicationContext(), error, getString(R.string.msg_solicitacao_andamento_detalhe_cancelar_erro_default));
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from DestinoActivity is forwarded; its own Intent is reused with the
		// flag added, so the caller also receives every extra that activity set. The data is
		// dereferenced, so an OK result must come with an Intent.
		if (requestCode == REQUEST_ENDERECO_ALTERAR && resultCode == RESULT_OK) {
			data.putExtra("EXTRA_ENDERECO_ALTERADO", true);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver registered in onCreate is removed here through the same application-context
		// manager, so a destroyed screen stops reacting to close broadcasts.
		super.onDestroy();

		//Remover LocalBroadcastManager
		LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(mSolicitacaoReceiver);
	}

	@Override
	protected void onPause_onDestroy() {
		// Drops a pending cancellation request by the same TAG and name that cancelar used to send
		// it.
		VolleyController.getInstance(activity).cancelRequest(TAG, "SOLICITACAO_CANCELAR");
	}
}

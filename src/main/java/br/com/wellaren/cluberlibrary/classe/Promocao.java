/*
 * Models a discount promotion and applies it to a ride price. getValorComDesconto subtracts the
 * discount, floors the result at zero and, unless IgnorarTarifaMinima is set, at the item's
 * minimum fare; it can then add a pending balance. The getText and getMsgRegras methods build
 * display text from the same fields, and isValido checks a payment type against TipoPagamentoID.
 * Instances are built only through the Gson decoders, which fill the private fields by their
 * names, so the field names must match the JSON keys.
 */
package br.com.wellaren.cluberlibrary.classe;

import android.content.res.Resources;

import br.com.wellaren.cluberlibrary.R;
import br.com.wellaren.cluberlibrary.util.AppUtil;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Promocao implements Serializable {
    /**
     * Intent key taken from the fully qualified class name, so it changes if the class is renamed
     * or moved.
     */
    public static final String EXTRA_KEY = Promocao.class.getName();
    private long PromocaoID;
    private long RegiaoID;
    private long CidadeID;
    private long FilialID;
    /**
     * A value of 2 means Desconto is an amount of money to subtract; any other value makes
     * Desconto a percentage.
     */
    private long TipoDesconto;
    private long ClienteID;
    private String TipoPagamentoDesc;
    private Date DataHoraCriacao;
    private double Desconto;
    private String Cupom;
    private Date DataValidade;
    private boolean ReutilizacaoPorPessoa;
    private Date DataInicio;
    /**
     * getMsgRegras reads HoraFim as an hour of the day, and only when it is between 1 and 23.
     */
    private int HoraInicio;
    private int HoraFim;
    private int HoraFimVigencia;
    private int HoraInicioVigencia;
    private int QuantidadeUso;
    private boolean IgnorarTarifaMinima;
    /**
     * Zero means the promotion takes any payment type; see isValido.
     */
    private long TipoPagamentoID;
    private String Campanha;
    private long IndicacaoDE_ID;
    private long IndicacaoPARA_ID;
    private boolean ListarNoApp;

    public long getPromocaoID() {
        return PromocaoID;
    }

    public String getCupom() {
        return Cupom;
    }

    public long getTipoDesconto() {
        return TipoDesconto;
    }
    
    public double getDesconto() {
        return Desconto;
    }

    public Date getDataValidade() {
        return DataValidade;
    }

    public Date getDataHoraCriacao() {
        return DataHoraCriacao;
    }

    public long getClienteID() {
        return ClienteID;
    }

    public long getFilialID() {
        return FilialID;
    }

    public long getRegiaoID() {
        return RegiaoID;
    }

    public long getTipoPagamentoID() {
        return TipoPagamentoID;
    }

    public Date getDataInicio() {
        return DataInicio;
    }

    public int getHoraInicio() {
        return HoraInicio;
    }

    public int getHoraFim() {
        return HoraFim;
    }

    public int getQuantidadeUso() {
        return QuantidadeUso;
    }

    public boolean isReutilizacaoPorPessoa() {
        return ReutilizacaoPorPessoa;
    }

    public boolean isIgnorarTarifaMinima() {
        return IgnorarTarifaMinima;
    }

    public long getCidadeID() {
        return CidadeID;
    }

    public int getHoraInicioVigencia() {
        return HoraInicioVigencia;
    }

    public int getHoraFimVigencia() {
        return HoraFimVigencia;
    }

    public String getCampanha() {
        return Campanha;
    }

    public long getIndicacaoDE_ID() {
        return IndicacaoDE_ID;
    }

    public long getIndicacaoPARA_ID() {
        return IndicacaoPARA_ID;
    }

    public boolean isListarNoApp() {
        return ListarNoApp;
    }

    /**
     * Shared core of the price methods. Example: for valorAux 50 and Desconto 10, type 2 gives 50
     * - 10 = 40, while any other type gives 50 - 50/100*10 = 45. A discount larger than the price
     * is clamped to 0.
     */
    private double getValorComDesconto(double valorAux) {
        double valor = valorAux - (TipoDesconto == 2 ? Desconto : valorAux / 100 * Desconto);
        return valor < 0 ? 0 : valor;
    }

    /**
     * The minimum-fare floor is applied before the pending balance is added, so the balance is
     * always charged in full. Example: valorAux 20 at 100% gives 0, minimum 8 raises it to 8, and
     * a balance of 3 gives 11.
     */
    public double getValorComDesconto(CalculoServicoItem calculoItem, boolean considerarSaldoPendente) {
        double valor = getValorComDesconto(calculoItem.getValorAux());
        if (!IgnorarTarifaMinima && valor < calculoItem.getValorMinimo()) valor = calculoItem.getValorMinimo();

        if (considerarSaldoPendente) valor += calculoItem.getSaldoPendente();

        return valor;
    }

    public String getTextDesconto(Resources res, CalculoServicoItem calculoItem) {
        return res.getString(R.string.maps_valor_atualizado,
                res.getString(R.string.moeda), getValorComDesconto(calculoItem, true));
    }

    /**
     * Repeats the discount and floor check without the balance, and returns the minimum-fare
     * notice only when the floor would raise the price. Otherwise it returns null, so callers must
     * handle null.
     */
    public String getTextDescontoComplemento(Resources res, CalculoServicoItem calculoItem) {
        double valor = getValorComDesconto(calculoItem.getValorAux());
        if (!IgnorarTarifaMinima && valor < calculoItem.getValorMinimo()) {
            return res.getString(R.string.msg_promocao_tarifa_minima);
        }

        return null;
    }

    /**
     * A null payment method maps to 0, which isValido(long) treats as "no type being checked", so
     * the promotion counts as valid.
     */
    public boolean isValido(FormaPagamento formaPagamento) {
        return isValido(formaPagamento == null ? 0 : formaPagamento.getTipoPagamentoID());
    }

    public boolean isValido(long tipoPagamentoID) {
        // Se a promoção não exigir uma forma de pagamento específica, ou se
        // não estiver sendo avaliado uma forma de pagamento específica, ou se o tipo de pagamento
        // for o exigido pela promoção, a promoção é válida.
        return TipoPagamentoID == 0 || tipoPagamentoID == 0 || TipoPagamentoID == tipoPagamentoID;
    }

    /**
     * Formats a fixed amount as currency, or a percentage through AppUtil.formatDecimal, according
     * to the same TipoDesconto rule as the price calculation.
     */
    public String getTextDesconto(Resources res) {
        return res.getString(R.string.promocao_desconto,
                TipoDesconto == 2 ? res.getString(R.string.valor, res.getString(R.string.moeda), Desconto) :
                        res.getString(R.string.porcentagem_str, AppUtil.formatDecimal(Desconto, 0, 2)));
    }

    /**
     * Every rule line is prefixed with a newline, and the final trim removes the leading one. If
     * no rule applies, the result is an empty string.
     */
    public String getMsgRegras(Resources res) {
        String msg = "";
        if (DataValidade != null) {
            String data = AppUtil.formatDate(DataValidade);
            if (HoraFim > 0 && HoraFim < 24) {
                Calendar c = Calendar.getInstance();
                c.setTime(DataValidade);
                // Only the hour is replaced, so minutes and seconds come from DataValidade.
                // Example: HoraFim 18 shows the validity date with the time 18:mm.
                c.set(Calendar.HOUR_OF_DAY, HoraFim);
                data = AppUtil.formatDateTime(c.getTime());
            }
            msg += "\n" + res.getString(R.string.promocao_regra_validade, data);
        }

        if (TipoPagamentoID > 0) {
            msg += "\n" + res.getString(R.string.promocao_regra_tipo_pagamento,
                    TipoPagamentoDesc);
        }

        if (!IgnorarTarifaMinima) {
            msg += "\n" + res.getString(R.string.promocao_regra_tarifa_minima);
        }

        if (ReutilizacaoPorPessoa) {
            msg += "\n" + res.getString(QuantidadeUso > 0 ? R.string.promocao_regra_reutilizacao_pessoa_qtde_uso :
                    R.string.promocao_regra_reutilizacao_pessoa);
        }

        return msg.trim();
    }

    /**
     * Dates must match the zone-less pattern given; a date in any other format makes Gson fail
     * instead of returning an object.
     */
    public static Promocao decodeJson(String json) {
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create()
                .fromJson(json, Promocao.class);
    }

    /**
     * The TypeToken keeps the generic element type so Gson builds Promocao objects instead of
     * maps; the same date pattern applies.
     */
    public static List<Promocao> decodeJsonList(String json) {
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create()
                .fromJson(json, new TypeToken<ArrayList<Promocao>>() {
                }.getType());

    }

}

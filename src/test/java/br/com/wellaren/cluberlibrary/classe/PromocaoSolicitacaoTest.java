/*
 * Robolectric tests of the pricing and text rules of Promocao and the status and formatting
 * helpers of Solicitacao. Objects are built from JSON through Gson or Promocao's decoders, and
 * strings come from the test application's resources.
 */
package br.com.wellaren.cluberlibrary.classe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PromocaoSolicitacaoTest {

    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    /**
     * Only the base value, the minimum fare and the pending balance are set; every other field
     * keeps Gson's default.
     */
    private static CalculoServicoItem item(double valorAux, double valorMinimo, double saldoPendente) {
        return new Gson().fromJson("{\"ValorAux\": " + valorAux + ", \"ValorMinimo\": " + valorMinimo
                + ", \"SaldoPendente\": " + saldoPendente + "}", CalculoServicoItem.class);
    }

    private static FormaPagamento pagamento(long tipo) {
        return new Gson().fromJson("{\"TipoPagamentoID\": " + tipo + "}", FormaPagamento.class);
    }

    @Test
    public void promocaoFromServerPricesAnItemAndGivesItsTexts() {
        List<Promocao> promocoes = Promocao.decodeJsonList("[{\"PromocaoID\": 1, \"TipoDesconto\": 1, \"Desconto\": 10,"
                + " \"TipoPagamentoID\": 1, \"TipoPagamentoDesc\": \"Cartão\", \"DataValidade\": \"2026-12-31T00:00:00\","
                + " \"HoraFim\": 18, \"ReutilizacaoPorPessoa\": true, \"QuantidadeUso\": 3},"
                + " {\"PromocaoID\": 2, \"TipoDesconto\": 2, \"Desconto\": 60, \"IgnorarTarifaMinima\": true}]");
        Promocao percentual = promocoes.get(0);
        CalculoServicoItem calculo = item(50, 10, 2);

        // 10% off 50 gives 45. With the flag true the result is 47, which is 45 plus the pending
        // balance of 2.
        assertEquals(45, percentual.getValorComDesconto(calculo, false), 0.001);
        assertEquals(47, percentual.getValorComDesconto(calculo, true), 0.001);
        assertEquals("Valor atualizado: R$ 47.00", percentual.getTextDesconto(res, calculo));
        assertEquals("Desconto de 10%", percentual.getTextDesconto(res));
        // The rules text is built one line per clause: the validity date with HoraFim 18 shown as
        // 18:00, the payment restriction, the minimum-fare line (IgnorarTarifaMinima is absent),
        // and the reuse clause with the usage limit because QuantidadeUso is set.
        assertEquals("Válida até 31/12/2026 18:00.\nVálida somente para pagamento com Cartão.\n"
                + "O valor da tarifa mínima é mantido.\nPode ser usada mais de uma vez por pessoa, até o limite de usos.",
                percentual.getMsgRegras(res));

        Promocao fixa = promocoes.get(1);
        // 50 less a fixed 60 ignoring the minimum fare gives 0. With no validity, payment type or
        // reuse set, the rules text is empty.
        assertEquals(0, fixa.getValorComDesconto(calculo, false), 0.001);
        assertEquals("Desconto de R$ 60.00", fixa.getTextDesconto(res));
        assertEquals("", fixa.getMsgRegras(res));
    }

    @Test
    public void fixedDiscountNeverGoesBelowZeroAndTheMinimumFareHolds() {
        Promocao fixa = Promocao.decodeJson("{\"TipoDesconto\": 2, \"Desconto\": 60}");
        Promocao ignorando = Promocao.decodeJson("{\"TipoDesconto\": 2, \"Desconto\": 60, \"IgnorarTarifaMinima\": true}");

        // Without the ignore flag, 50 - 60 is raised to the minimum fare of 10. Adding a pending
        // balance of 3 gives 13.
        assertEquals(10, fixa.getValorComDesconto(item(50, 10, 0), false), 0.001);
        assertEquals(13, fixa.getValorComDesconto(item(50, 10, 3), true), 0.001);
        assertEquals("Aplicado o valor da tarifa mínima", fixa.getTextDescontoComplemento(res, item(50, 10, 0)));
        // 80 - 60 = 20 stays above the minimum of 10, so there is no complement text and the
        // result is null.
        assertNull(fixa.getTextDescontoComplemento(res, item(80, 10, 0)));

        assertEquals(0, ignorando.getValorComDesconto(item(50, 10, 0), false), 0.001);
        assertNull(ignorando.getTextDescontoComplemento(res, item(50, 10, 0)));
    }

    @Test
    public void isValidoFollowsThePaymentType() {
        Promocao cartao = Promocao.decodeJson("{\"TipoPagamentoID\": 1}");
        Promocao qualquer = Promocao.decodeJson("{}");

        assertTrue(cartao.isValido(pagamento(1)));
        assertFalse(cartao.isValido(pagamento(2)));
        // A null payment is accepted, and a promotion without a payment type accepts any payment.
        assertTrue(cartao.isValido((FormaPagamento) null));
        assertTrue(qualquer.isValido(pagamento(2)));
    }

    @Test
    public void regrasShowTheHourOnlyBetween1And23() {
        // HoraFim 24 is outside 1 to 23, so only the date shows. The ignore flag drops the
        // minimum-fare line, and with no QuantidadeUso the reuse clause has no limit.
        assertEquals("Válida até 31/12/2026.\nPode ser usada mais de uma vez por pessoa.",
                Promocao.decodeJson("{\"DataValidade\": \"2026-12-31T00:00:00\", \"HoraFim\": 24,"
                        + " \"IgnorarTarifaMinima\": true, \"ReutilizacaoPorPessoa\": true}").getMsgRegras(res));
    }

    @Test
    public void solicitacaoStatusTimesDistancesAndOrigin() {
        Solicitacao aguardando = new Gson().fromJson("{\"StatusSolicitacaoID\": 2, \"TempoTotal\": 125.7,"
                + " \"DistanciaTotal\": 1.54, \"OrigemLat\": \"-23.5631\", \"OrigemLon\": \"-46.6544\"}", Solicitacao.class);

        assertTrue(aguardando.isAguardando());
        assertFalse(aguardando.isViagem() || aguardando.isEntregaAnalisePagamento() || aguardando.isHistorico());
        // 125.7 minutes gives 2 h 5 min. The fraction is dropped, not rounded, since rounding
        // would give 6 min.
        assertEquals("2 h 5 min", aguardando.getTempoTotalText());
        // 1.54 km is shown with one decimal. Below 1 km the value switches to metres, and 0.0567
        // km becomes "56 m" because 56.7 is truncated.
        assertEquals("1.5 km", aguardando.getDistanciaTotalText());
        // The origin arrives as strings and is parsed into the LatLng's doubles.
        assertEquals(new LatLng(-23.5631, -46.6544), aguardando.getOrigemLatLng());
    }

    @Test
    public void statusAndThresholds() {
        Gson gson = new Gson();
        Solicitacao curta = gson.fromJson("{\"StatusSolicitacaoID\": 3, \"TempoTotal\": 45, \"DistanciaTotal\": 0.0567}", Solicitacao.class);
        assertTrue(curta.isViagem());
        // Under an hour shows minutes only, while exactly 60 shows "1 h 0 min".
        assertEquals("45 min", curta.getTempoTotalText());
        assertEquals("56 m", curta.getDistanciaTotalText());

        // Status 12 is the delivery payment analysis, 4 and 10 count as history, and 11 does not.
        assertTrue(gson.fromJson("{\"StatusSolicitacaoID\": 12}", Solicitacao.class).isEntregaAnalisePagamento());
        assertTrue(gson.fromJson("{\"StatusSolicitacaoID\": 4}", Solicitacao.class).isHistorico());
        assertTrue(gson.fromJson("{\"StatusSolicitacaoID\": 10}", Solicitacao.class).isHistorico());
        assertFalse(gson.fromJson("{\"StatusSolicitacaoID\": 11}", Solicitacao.class).isHistorico());
        assertEquals("1 h 0 min", gson.fromJson("{\"TempoTotal\": 60}", Solicitacao.class).getTempoTotalText());
    }
}

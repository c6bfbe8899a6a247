/*
 * Runs the VolleyController singleton against answers served under the StandIn rule. The tests
 * cover async makeRequest with plain and parameter-carrying callbacks, and server refusals turned
 * into ErrorMessage. They also cover encryption of form, query and numeric path values, one retry
 * on a backup when the primary is unreachable, and refusal without a request for a suspended URL.
 * Also covered are the blocking synchronousRequest, the singleton not keeping its first Activity,
 * and cancelRequest by tag pair. Callbacks write into the result and error references, and
 * awaitAnswer polls them. A test that sends a second request clears result first, or the old
 * answer would end the wait at once.
 */
package br.com.wellaren.cluberlibrary.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.app.Activity;
import android.os.Looper;

import br.com.wellaren.cluberlibrary.AppConfig;
import br.com.wellaren.cluberlibrary.StandIn;

import com.android.volley.Request;

import java.lang.ref.WeakReference;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VolleyControllerTest {

    /**
     * JUnit rule that provides the answering server. One test calls stop() on it to make the
     * backup unreachable.
     */
    @Rule
    public final StandIn standIn = new StandIn();
    private VolleyController controller;
    /**
     * Written by the callbacks and read by the polling wait. At most one of result and error is
     * expected to be set for each request.
     */
    private final AtomicReference<JSONObject> result = new AtomicReference<>();
    private final AtomicReference<ErrorMessage> error = new AtomicReference<>();

    /**
     * Shared plain callback that only records whichever outcome arrives.
     */
    private final VolleyCallback callback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            result.set(response);
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            error.set(errorMessage);
        }
    };

    @Before
    public void setUp() {
        // getInstance hands back the shared singleton, built from the application context. State
        // therefore carries over between tests, except where a test resets mInstance.
        controller = VolleyController.getInstance(RuntimeEnvironment.getApplication());
    }

    private void awaitAnswer() throws InterruptedException {
        // Returns as soon as either reference is set. A leftover value from an earlier request
        // would end the wait immediately.
        StandIn.await(() -> result.get() != null || error.get() != null);
    }

    /**
     * Login form for Cliente/LoginOauth. facebookID is null on purpose, and the successful login
     * shows that a null entry does not break the encrypted form.
     */
    private static Map<String, String> login(String email, String senha) {
        Map<String, String> params = new HashMap<>();
        params.put("login", email);
        params.put("senha", senha);
        params.put("googleID", "g-1");
        params.put("facebookID", null);
        return params;
    }

    @Test
    public void postWithEncryptedFormReachesTheCallback() throws Exception {
        // The last two strings form the tag pair that cancelRequest matches later, such as
        // ("Tela", "LOGIN").
        controller.makeRequest(Request.Method.POST, AppConfig.Defaults.getServerUrlWebservices() + "Cliente/LoginOauth",
                login("maria@exemplo.com.br", "segredo123"), callback, "Teste", "LOGIN");
        awaitAnswer();

        assertNull(error.get());
        JSONObject cliente = result.get().getJSONObject("Cliente");
        assertEquals("Maria Souza", cliente.getString("ClienteNome"));
        // The server echoes GoogleID "g-1", which shows that the encrypted form field reached it
        // and was read.
        assertEquals("g-1", cliente.getString("GoogleID"));
    }

    @Test
    public void callbackParamsComeBackWithTheAnswerAndTheError() throws Exception {
        AtomicReference<Map<String, Object>> back = new AtomicReference<>();
        // Opaque map that the controller must hand back, unchanged by equals, to both onSuccess
        // and onError.
        Map<String, Object> callbackParams = Collections.singletonMap("linha", (Object) 3);
        VolleyCallbackParams withParams = new VolleyCallbackParams() {
            @Override
            public void onSuccess(JSONObject response, Map<String, Object> params) {
                result.set(response);
                back.set(params);
            }

            @Override
            public void onError(ErrorMessage errorMessage, Map<String, Object> params) {
                error.set(errorMessage);
                back.set(params);
            }
        };
        // This overload takes a VolleyCallbackParams and its map instead of a plain callback.
        controller.makeRequest(Request.Method.POST, AppConfig.Defaults.getServerUrlWebservices() + "Cliente/LoginOauth",
                login("maria@exemplo.com.br", "segredo123"), withParams, callbackParams, "LOGIN");
        awaitAnswer();
        assertTrue(result.get().has("Cliente"));
        assertEquals(callbackParams, back.get());

        // Only result is cleared, because error is still null after the successful first call.
        result.set(null);
        controller.makeRequest(Request.Method.POST, AppConfig.Defaults.getServerUrlWebservices() + "Cliente/LoginOauth",
                login("ninguem@exemplo.com.br", "x"), withParams, callbackParams, "LOGIN");
        awaitAnswer();
        // The server's Mensagem is present, so the default "padrão" is not used.
        assertEquals("E-mail não cadastrado.", error.get().getMessageOrDefault("padrão"));
        assertEquals(callbackParams, back.get());
    }

    @Test
    public void errorResponseMessageReachesOnError() throws Exception {
        // Overload without any tags.
        controller.makeRequest(Request.Method.POST, AppConfig.Defaults.getServerUrlWebservices() + "Cliente/LoginOauth",
                login("ninguem@exemplo.com.br", "x"), callback);
        awaitAnswer();

        assertNull(result.get());
        assertEquals("E-mail não cadastrado.", error.get().getMessageOrDefault("padrão"));
    }

    /**
     * GET parameters are sent in the query string, and a trailing numeric path segment such as
     * /100 is encrypted too.
     */
    @Test
    public void getQueryValuesAndNumericPathSegmentAreEncrypted() throws Exception {
        // The stand-in refuses any value that is not encrypted by the protocol
        Map<String, String> params = new HashMap<>();
        params.put("solicitacaoID", "100");
        params.put("tipo", "C");
        controller.makeRequest(Request.Method.GET, AppConfig.Defaults.getServerUrlWebservices() + "Solicitacao/CancelarSolicitacao",
                params, callback, "CANCELAR");
        awaitAnswer();
        // Status 5 is the value the server sets once the request is cancelled.
        assertEquals(5, result.get().getJSONObject("Solicitacao").getInt("StatusSolicitacaoID"));

        result.set(null);
        // Empty parameter map. The id travels only as the numeric last path segment.
        controller.makeRequest(Request.Method.POST, AppConfig.Defaults.getServerUrlWebservices() + "Solicitacao/ObterSolicitacaoCliente/100",
                new HashMap<String, String>(), callback, "OBTER");
        awaitAnswer();
        assertEquals(100, result.get().getJSONObject("SolicitacaoCliente").getJSONObject("objSolicitacao").getInt("SolicitacaoID"));

        // A GET's parameters follow the id that the numeric segment became
        result.set(null);
        controller.makeRequest(Request.Method.GET, AppConfig.Defaults.getServerUrlWebservices() + "Solicitacao/ObterSolicitacaoCliente/100",
                params, callback, "OBTER");
        awaitAnswer();
        assertEquals(100, result.get().getJSONObject("SolicitacaoCliente").getJSONObject("objSolicitacao").getInt("SolicitacaoID"));

        result.set(null);
        // Cancels request 100 again, which was already cancelled at the start of this test, this
        // time as a POST with the query written into the URL. The refusal arrives through onError.
        controller.makeRequest(Request.Method.POST, AppConfig.Defaults.getServerUrlWebservices() + "Solicitacao/CancelarSolicitacao?solicitacaoID=100&tipo=C",
                new HashMap<String, String>(), callback, "CANCELAR");
        awaitAnswer();
        assertEquals("A solicitação não pode mais ser cancelada.", error.get().getMessageOrDefault(""));
    }

    @Test
    public void unreachablePrimaryIsRetriedOnceOnTheBackup() throws Exception {
        // Sends the primary URL to port 1, where nothing listens. AppConfig.Defaults picks up the
        // property, and the controller answers through the backup.
        System.setProperty("cluber.server.url", "http://127.0.0.1:1/webservices/");
        controller.makeRequest(Request.Method.POST, AppConfig.Defaults.getServerUrlWebservices() + "Cliente/LoginOauth",
                login("maria@exemplo.com.br", "segredo123"), callback, "LOGIN");
        awaitAnswer();
        assertNull(error.get());
        assertTrue(result.get().has("Cliente"));

        // The backup itself is not retried: its empty error goes to onError
        standIn.stop();
        result.set(null);
        controller.makeRequest(Request.Method.POST, AppConfig.Defaults.getServerUrlWebservices() + "Cliente/LoginOauth",
                login("maria@exemplo.com.br", "segredo123"), callback, "LOGIN");
        awaitAnswer();
        assertTrue(error.get().isEmptyError());
    }

    @Test
    public void suspendedApiIsRefusedWithoutARequest() throws Exception {
        // A URL under /suspenso/ is refused before sending. error is therefore already set right
        // after makeRequest returns, with no wait.
        System.setProperty("cluber.server.url", "http://127.0.0.1:8480/suspenso/");
        controller.makeRequest(Request.Method.POST, AppConfig.Defaults.getServerUrlWebservices() + "Cliente/LoginOauth",
                login("maria@exemplo.com.br", "segredo123"), callback, "LOGIN");

        assertTrue(error.get().isEmptyError());
        // The same refusal makes synchronousRequest return null. A null screen tag is accepted
        // here.
        assertNull(controller.synchronousRequest(Request.Method.POST,
                AppConfig.Defaults.getServerUrlWebservices() + "Cliente/LoginOauth", login("a", "b"), null, "LOGIN"));
    }

    @Test
    public void synchronousRequestReturnsTheAnswerOrTheErrorJson() throws Exception {
        AtomicReference<JSONObject> ok = new AtomicReference<>();
        AtomicReference<JSONObject> refused = new AtomicReference<>();
        // synchronousRequest blocks until the answer arrives, so it runs on a worker thread and
        // not on the test's main thread.
        Thread worker = new Thread(() -> {
            String url = AppConfig.Defaults.getServerUrlWebservices() + "Cliente/LoginOauth";
            ok.set(controller.synchronousRequest(Request.Method.POST, url, login("maria@exemplo.com.br", "segredo123"), "Teste", "SYNC"));
            refused.set(controller.synchronousRequest(Request.Method.POST, url, login("ninguem@exemplo.com.br", "x"), "Teste", "SYNC"));
        });
        worker.start();
        StandIn.await(() -> !worker.isAlive());

        assertEquals("Maria Souza", ok.get().getJSONObject("Cliente").getString("ClienteNome"));
        // On refusal, the returned JSON is the server's error body, with its Mensagem.
        assertEquals("E-mail não cadastrado.", refused.get().getString("Mensagem"));
    }

    @Test
    public void synchronousRequestReturnsTheErrorJsonForAnErrorWithoutMessage() throws Exception {
        // A server outside the primary one that never answers: Volley's TimeoutError has no message
        try (ServerSocket silent = new ServerSocket(0)) {
            AtomicReference<JSONObject> answer = new AtomicReference<>();
            // The URL lies outside the primary server, so no backup retry applies and the timeout
            // surfaces as is.
            Thread worker = new Thread(() -> answer.set(controller.synchronousRequest(Request.Method.POST,
                    "http://127.0.0.1:" + silent.getLocalPort() + "/webservices/Cliente/LoginOauth", login("a", "b"), "Teste", "SYNC")));
            worker.start();
            while (worker.isAlive()) {
                // Idles the main looper so that Volley's delivery can run. join(20) keeps each
                // wait short.
                shadowOf(Looper.getMainLooper()).idle();
                worker.join(20);
            }

            // Parsing the returned JSON yields an empty error, so an error without a message still
            // produces an ErrorMessage-readable body.
            assertTrue(ErrorMessage.parseJSON(answer.get()).isEmptyError());
        }
    }

    @Test
    public void theFirstCallersActivityIsNotKeptAfterItIsDestroyed() throws Exception {
        // Clears the singleton so that the Activity below becomes the first caller of getInstance.
        ReflectionHelpers.setStaticField(VolleyController.class, "mInstance", null);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        WeakReference<Activity> activity = new WeakReference<>(screen.get());
        VolleyController.getInstance(activity.get());
        screen.destroy();
        // After destroy, only the WeakReference points at the Activity. The loop forces up to 50
        // collections, about 1 second.
        screen = null;
        for (int i = 0; i < 50 && activity.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        // This stays non-null if the singleton keeps the Activity itself, rather than something
        // that does not hold it.
        assertNull(activity.get());
    }

    @Test
    public void cancelRequestDropsOnlyTheSameTagPair() throws Exception {
        String url = AppConfig.Defaults.getServerUrlWebservices() + "Cliente/LoginOauth";
        AtomicReference<JSONObject> other = new AtomicReference<>();
        // Two identical logins that differ only in their screen tag, "Tela" or "OutraTela".
        controller.makeRequest(Request.Method.POST, url, login("maria@exemplo.com.br", "segredo123"), callback, "Tela", "LOGIN");
        controller.makeRequest(Request.Method.POST, url, login("maria@exemplo.com.br", "segredo123"), new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                other.set(response);
            }

            @Override
            public void onError(ErrorMessage errorMessage) {
            }
        }, "OutraTela", "LOGIN");
        // Drops only the request tagged ("Tela", "LOGIN"). The one tagged "OutraTela" must still
        // complete.
        controller.cancelRequest("Tela", "LOGIN");

        StandIn.await(() -> other.get() != null);
        // Sleeps and idles after the other answer, so that a late delivery of the cancelled
        // request would show up in result or error.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(result.get());
        assertNull(error.get());
    }
}

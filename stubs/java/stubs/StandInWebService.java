/*
 * Serves the library's webservice calls from memory over local HTTP servers. The constructor loads
 * clients and requests from a JSON seed and records the highest request and destination IDs; new
 * requests and destinations take the next ID after these. start opens one HttpServer per given
 * port, and every server calls the same synchronized handle, so both ports share one state and
 * their calls run one at a time. handle merges the query and form parameters, with a form value
 * replacing a query value of the same name, and decrypts each value with the same AES/CBC key and
 * vector as CryptoSecurity. It then routes on the path after /webservices/ and turns a Recusa into
 * its HTTP status with a Codigo/Mensagem body. A request can be cancelled only while awaiting
 * (status 2), and its destination can be changed only while awaiting or in trip (status 3).
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN for the company's web service, which can't be had here. It listens on this machine at
 * the URLs of AppConfig.Defaults (primary and backup ports, path /webservices/), decrypts the
 * parameters the library encrypts (AES/CBC/PKCS5Padding, Base64, the protocol's key), keeps its
 * state in memory (clients, requests, destinations; seeded from stubs/dados.json) and answers each
 * call the library makes. A refusal is an error status with {"Codigo": n, "Mensagem": "..."}.
 *
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=stubs.StandInWebService -Dexec.classpathScope=test
 */
public class StandInWebService {

    public static final int PORT = 8480;
    public static final int PORT_BACKUP = 8481;
    private static final String BASE_PATH = "/webservices/";

    private static final long STATUS_AGUARDANDO = 2;
    private static final long STATUS_VIAGEM = 3;
    private static final long STATUS_CANCELADA = 5;

    private static final byte[] KEY = "Wl4r3nCl8b3rK3y!".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "Cl8b3rW3bS3rv1c3".getBytes(StandardCharsets.UTF_8);

    private final Gson gson = new Gson();
    private final List<JsonObject> clientes = new ArrayList<>();
    private final Map<Long, JsonObject> solicitacoes = new LinkedHashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private long ultimaSolicitacaoID;
    private long ultimoDestinoID;

    /** A refusal: the HTTP status and the message sent to the library. */
    private static class Recusa extends Exception {
        final int status;

        Recusa(int status, String mensagem) {
            super(mensagem);
            this.status = status;
        }
    }

    public StandInWebService(Path dados) throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(dados), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement cliente : seed.getAsJsonArray("Clientes")) {
            clientes.add(cliente.getAsJsonObject());
        }
        for (JsonElement elemento : seed.getAsJsonArray("Solicitacoes")) {
            JsonObject solicitacaoCliente = elemento.getAsJsonObject();
            long id = solicitacaoCliente.getAsJsonObject("objSolicitacao").get("SolicitacaoID").getAsLong();
            solicitacoes.put(id, solicitacaoCliente);
            ultimaSolicitacaoID = Math.max(ultimaSolicitacaoID, id);
            for (JsonElement destino : solicitacaoCliente.getAsJsonArray("lstDestino")) {
                ultimoDestinoID = Math.max(ultimoDestinoID, destino.getAsJsonObject().get("DestinoID").getAsLong());
            }
        }
    }

    public static void main(String[] args) throws IOException {
        StandInWebService service = new StandInWebService(Paths.get(args.length > 0 ? args[0] : "stubs/dados.json"));
        service.start(PORT, PORT_BACKUP);
        System.out.println("Stand-in web service on http://127.0.0.1:" + PORT + BASE_PATH
                + " and http://127.0.0.1:" + PORT_BACKUP + BASE_PATH);
    }

    public void start(int... ports) throws IOException {
        for (int port : ports) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext(BASE_PATH, this::handle);
            server.start();
            servers.add(server);
        }
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject resposta;
        try {
            String rota = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
            Map<String, String> params = decodeParams(exchange.getRequestURI().getRawQuery());
            params.putAll(decodeParams(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            resposta = responder(rota, params);
        } catch (Recusa recusa) {
            status = recusa.status;
            resposta = new JsonObject();
            resposta.addProperty("Codigo", status);
            resposta.addProperty("Mensagem", recusa.getMessage());
        }
        byte[] body = gson.toJson(resposta).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private JsonObject responder(String rota, Map<String, String> params) throws Recusa {
        switch (rota) {
            case "Cliente/LoginOauth":
                return loginOauth(params);
            case "Solicitacao/CriarSolicitacaoEntrega":
                return criarSolicitacaoEntrega(params);
            case "Solicitacao/AlterarOrigemSolicitacaoEntrega":
                return alterarOrigemSolicitacaoEntrega(params);
            case "Destino/IncluirDestinoMercadoria":
                return incluirDestinoMercadoria(params);
            case "Solicitacao/CancelarSolicitacao":
                return cancelarSolicitacao(params);
            case "Solicitacao/AlterarDestinoSolicitacao":
                return alterarDestinoSolicitacao(params);
            case "Solicitacao/ObterSolicitacaoCliente":
                // ".../ObterSolicitacaoCliente/100": o ID chega no parâmetro "id"
                JsonObject resposta = new JsonObject();
                resposta.add("SolicitacaoCliente", buscarSolicitacao(params.get("id")));
                return resposta;
            default:
                throw new Recusa(404, "Método não encontrado: " + rota);
        }
    }

    private JsonObject loginOauth(Map<String, String> params) throws Recusa {
        JsonObject cliente = null;
        for (JsonObject c : clientes) {
            if (c.get("Email").getAsString().equalsIgnoreCase(params.get("login"))) cliente = c;
        }
        if (cliente == null) throw new Recusa(404, "E-mail não cadastrado.");

        JsonObject resposta = new JsonObject();
        if (!cliente.get("Senha").getAsString().equals(params.get("senha"))) {
            // Credenciais recusadas: o Cliente vai com a senha vazia
            JsonObject recusado = cliente.deepCopy();
            recusado.addProperty("Senha", "");
            resposta.add("Cliente", recusado);
            return resposta;
        }
        for (String rede : new String[]{"facebookID", "googleID"}) {
            String id = params.get(rede);
            if (id != null && !id.isEmpty()) cliente.addProperty(rede.substring(0, 1).toUpperCase() + rede.substring(1), id);
        }
        resposta.add("Cliente", cliente);
        return resposta;
    }

    private JsonObject criarSolicitacaoEntrega(Map<String, String> params) throws Recusa {
        long id = ++ultimaSolicitacaoID;
        JsonObject objSolicitacao = new JsonObject();
        objSolicitacao.addProperty("SolicitacaoID", id);
        objSolicitacao.addProperty("StatusSolicitacaoID", STATUS_AGUARDANDO);
        objSolicitacao.addProperty("ClienteID", Long.parseLong(obrigatorio(params, "ClienteID")));
        objSolicitacao.addProperty("EntregaQualquerEndereco", Boolean.parseBoolean(params.get("EntregaQualquerEndereco")));
        preencherOrigem(objSolicitacao, params);

        JsonObject objAgrupamentoVeiculo = new JsonObject();
        objAgrupamentoVeiculo.addProperty("AgrupamentoVeiculoID", Long.parseLong(obrigatorio(params, "AgrupamentoVeiculoID")));

        JsonObject solicitacaoCliente = new JsonObject();
        solicitacaoCliente.add("objSolicitacao", objSolicitacao);
        solicitacaoCliente.add("lstDestino", new JsonArray());
        solicitacaoCliente.add("objAgrupamentoVeiculo", objAgrupamentoVeiculo);
        solicitacoes.put(id, solicitacaoCliente);

        JsonObject resposta = new JsonObject();
        resposta.add("SolicitacaoClienteEntrega", solicitacaoCliente);
        return resposta;
    }

    private JsonObject alterarOrigemSolicitacaoEntrega(Map<String, String> params) throws Recusa {
        JsonObject solicitacaoCliente = buscarSolicitacao(params.get("SolicitacaoID"));
        preencherOrigem(solicitacaoCliente.getAsJsonObject("objSolicitacao"), params);

        JsonObject resposta = new JsonObject();
        resposta.add("SolicitacaoClienteEntrega", solicitacaoCliente);
        return resposta;
    }

    private void preencherOrigem(JsonObject objSolicitacao, Map<String, String> params) throws Recusa {
        obrigatorio(params, "OrigemEndereco");
        for (String campo : new String[]{"OrigemEndereco", "OrigemLat", "OrigemLon", "OrigemCEP", "OrigemPlaceID",
                "OrigemObservacao", "NomeContato", "EmailContato", "CelularContato", "MapsApiID"}) {
            objSolicitacao.addProperty(campo, params.get(campo));
        }
    }

    private JsonObject incluirDestinoMercadoria(Map<String, String> params) throws Recusa {
        JsonObject objDestino = JsonParser.parseString(obrigatorio(params, "objDestino")).getAsJsonObject();
        JsonArray lstDestino = buscarSolicitacao(objDestino.get("SolicitacaoID").getAsString()).getAsJsonArray("lstDestino");

        long destinoID = objDestino.get("DestinoID").getAsLong();
        if (destinoID == 0) {
            objDestino.addProperty("DestinoID", ++ultimoDestinoID);
            lstDestino.add(objDestino);
        } else {
            int indice = -1;
            for (int i = 0; i < lstDestino.size(); i++) {
                if (lstDestino.get(i).getAsJsonObject().get("DestinoID").getAsLong() == destinoID) indice = i;
            }
            if (indice < 0) throw new Recusa(404, "Destino não encontrado.");
            lstDestino.set(indice, objDestino);
        }

        JsonObject destinoMercadoria = new JsonObject();
        destinoMercadoria.add("objDestino", objDestino);
        JsonObject resposta = new JsonObject();
        resposta.add("DestinoMercadoria", destinoMercadoria);
        return resposta;
    }

    private JsonObject cancelarSolicitacao(Map<String, String> params) throws Recusa {
        JsonObject objSolicitacao = buscarSolicitacao(params.get("solicitacaoID")).getAsJsonObject("objSolicitacao");
        if (objSolicitacao.get("StatusSolicitacaoID").getAsLong() != STATUS_AGUARDANDO) {
            throw new Recusa(400, "A solicitação não pode mais ser cancelada.");
        }
        objSolicitacao.addProperty("StatusSolicitacaoID", STATUS_CANCELADA);

        JsonObject resposta = new JsonObject();
        resposta.add("Solicitacao", objSolicitacao);
        return resposta;
    }

    /**
     * Troca o endereço do último destino da solicitação (ou inclui um, se ela não tem destinos).
     */
    private JsonObject alterarDestinoSolicitacao(Map<String, String> params) throws Recusa {
        JsonObject solicitacaoCliente = buscarSolicitacao(params.get("SolicitacaoID"));
        long status = solicitacaoCliente.getAsJsonObject("objSolicitacao").get("StatusSolicitacaoID").getAsLong();
        if (status != STATUS_AGUARDANDO && status != STATUS_VIAGEM) {
            throw new Recusa(400, "O destino desta solicitação não pode mais ser alterado.");
        }

        JsonArray lstDestino = solicitacaoCliente.getAsJsonArray("lstDestino");
        JsonObject objDestino;
        if (lstDestino.size() == 0) {
            objDestino = new JsonObject();
            objDestino.addProperty("DestinoID", ++ultimoDestinoID);
            objDestino.addProperty("SolicitacaoID", solicitacaoCliente.getAsJsonObject("objSolicitacao").get("SolicitacaoID").getAsLong());
            lstDestino.add(objDestino);
        } else {
            objDestino = lstDestino.get(lstDestino.size() - 1).getAsJsonObject();
        }
        objDestino.addProperty("DestinoEndereco", obrigatorio(params, "DestinoEndereco"));
        objDestino.addProperty("Lat", obrigatorio(params, "Lat"));
        objDestino.addProperty("Lon", obrigatorio(params, "Lon"));
        objDestino.addProperty("CEP", params.get("CEP"));

        JsonObject resposta = new JsonObject();
        resposta.add("SolicitacaoCliente", solicitacaoCliente);
        return resposta;
    }

    private JsonObject buscarSolicitacao(String id) throws Recusa {
        JsonObject solicitacaoCliente = null;
        try {
            solicitacaoCliente = solicitacoes.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            // null abaixo
        }
        if (solicitacaoCliente == null) throw new Recusa(404, "Solicitação não encontrada.");
        return solicitacaoCliente;
    }

    private static String obrigatorio(Map<String, String> params, String nome) throws Recusa {
        String valor = params.get(nome);
        if (valor == null || valor.isEmpty()) throw new Recusa(400, "Parâmetro obrigatório: " + nome);
        return valor;
    }

    /**
     * Pares nome=valor de uma query ou de um formulário, com cada valor decifrado. Um valor que
     * não foi cifrado pelo protocolo é recusado.
     */
    private static Map<String, String> decodeParams(String encoded) throws Recusa {
        Map<String, String> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return params;
        for (String par : encoded.split("&")) {
            int igual = par.indexOf('=');
            if (igual < 0) continue;
            String nome = URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8);
            params.put(nome, decrypt(nome, URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8)));
        }
        return params;
    }

    private static String decrypt(String nome, String valor) throws Recusa {
        if (valor.isEmpty()) return valor;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            return new String(cipher.doFinal(Base64.getDecoder().decode(valor)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Recusa(400, "Parâmetro não criptografado: " + nome);
        }
    }
}

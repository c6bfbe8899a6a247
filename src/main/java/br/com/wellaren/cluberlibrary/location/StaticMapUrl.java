package br.com.wellaren.cluberlibrary.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.IntRange;

import br.com.wellaren.cluberlibrary.AppConfig;
import br.com.wellaren.cluberlibrary.R;
import br.com.wellaren.cluberlibrary.classe.Destino;
import br.com.wellaren.cluberlibrary.classe.DestinoLista;
import br.com.wellaren.cluberlibrary.classe.Parceiro;
import br.com.wellaren.cluberlibrary.classe.Solicitacao;
import br.com.wellaren.cluberlibrary.classe.SolicitacaoCliente;
import br.com.wellaren.cluberlibrary.classe.SolicitacaoLista;
import br.com.wellaren.cluberlibrary.util.CryptoSecurity;
import br.com.wellaren.cluberlibrary.util.SharedPreferencesUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Utilitário para montar a URL do Static Maps para o serviço do Google, Mapbox ou HERE.<br>
 * <br>
 * O serviço utilizado depende da configuração "STATIC_MAPS_MAPS_API" salva nas preferências.<br>
 * <br>
 * Os pins de Origem e Destino (PinOrigem.png e PinDestino.png) são carregados da URL base de imagens.
 */
public class StaticMapUrl {

    private static final String TAG = "StaticMapUrl";

    /**
     * Montar a URL estática do Google, Mapbox ou HERE para a SOLICITAÇÃO DE CARRO ATUAL.<br>
     * O serviço é definido pela configuração salva nas preferências.
     *
     * @param context Contexto, necessário para recuperar as Strings XML
     * @param objSolicitacaoCliente Objeto de Solicitação de Carro Completo, pois precisa dos Destinos
     * @param widthMapImage Largura da IMG do Mapa
     * @param heightMapImage Altura da IMG do Mapa
     * @return URL para o Static Maps
     */
    public static String getStaticMap(Context context, SolicitacaoCliente objSolicitacaoCliente, int widthMapImage, int heightMapImage) {

        // The service id comes from preferences. getStaticMapInner reads the setting again only if
        // this value is 0 or less.
        SharedPreferences sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(context.getApplicationContext());

        int staticMapAPIId = sharedPreferences.getInt("STATIC_MAPS_MAPS_API", AppConfig.Defaults.STATIC_MAPS_MAPS_API);

        return getStaticMapInner(context, sharedPreferences, objSolicitacaoCliente, widthMapImage, heightMapImage, staticMapAPIId);
    }

    /**
     * Montar a URL estática do Google, Mapbox ou HERE para a SOLICITAÇÃO DE CARRO ATUAL.
     *
     * @param context Contexto, necessário para recuperar as Strings XML
     * @param objSolicitacaoCliente Objeto de Solicitação de Carro Completo, pois precisa dos Destinos
     * @param widthMapImage Largura da IMG do Mapa
     * @param heightMapImage Altura da IMG do Mapa
     * @param staticMapAPIId 0 = Utiliza o service padrão, 1 = Google, 2 = Mapbox, 3 = HERE
     * @return URL para o Static Maps
     */
    public static String getStaticMap(Context context, SolicitacaoCliente objSolicitacaoCliente, int widthMapImage, int heightMapImage, @IntRange(from = 0, to = 3) int staticMapAPIId) {

        // An explicit id of 0 defers to the stored setting inside getStaticMapInner.
        SharedPreferences sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(context.getApplicationContext());

        return getStaticMapInner(context, sharedPreferences, objSolicitacaoCliente, widthMapImage, heightMapImage, staticMapAPIId);
    }

    /**
     * Montar a URL estática do Google, Mapbox ou HERE para o PARCEIRO.<br>
     * O serviço é definido pela configuração salva nas preferências.
     *
     * @param context Contexto, necessário para recuperar as Strings XML
     * @param objParceiro Objeto de Parceiro
     * @param widthMapImage Largura da IMG do Mapa
     * @param heightMapImage Altura da IMG do Mapa
     * @return URL para o Static Maps
     */
    public static String getStaticMap(Context context, Parceiro objParceiro, int widthMapImage, int heightMapImage) {

        SharedPreferences sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(context.getApplicationContext());

        int staticMapAPIId = sharedPreferences.getInt("STATIC_MAPS_MAPS_API", AppConfig.Defaults.STATIC_MAPS_MAPS_API);

        return getStaticMapInner(context, sharedPreferences, objParceiro, widthMapImage, heightMapImage, staticMapAPIId);
    }

    /**
     * Montar a URL estática do Google, Mapbox ou HERE para o PARCEIRO.
     *
     * @param context Contexto, necessário para recuperar as Strings XML
     * @param objParceiro Objeto de Parceiro
     * @param widthMapImage Largura da IMG do Mapa
     * @param heightMapImage Altura da IMG do Mapa
     * @param staticMapAPIId 0 = Utiliza o service padrão, 1 = Google, 2 = Mapbox, 3 = HERE
     * @return URL para o Static Maps
     */
    public static String getStaticMap(Context context, Parceiro objParceiro, int widthMapImage, int heightMapImage, @IntRange(from = 0, to = 3) int staticMapAPIId) {

        SharedPreferences sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(context.getApplicationContext());

        return getStaticMapInner(context, sharedPreferences, objParceiro, widthMapImage, heightMapImage, staticMapAPIId);
    }

    /**
     * Montar a URL estática do Google, Mapbox ou HERE para a SOLICITAÇÃO DE CARRO ATUAL.
     *
     * @param context Contexto, necessário para recuperar as Strings XML
     * @param sharedPreferences SharedPreferences já instanciado
     * @param objSolicitacaoCliente Objeto de Solicitação de Carro Completo, pois precisa dos Destinos
     * @param widthMapImage Largura da IMG do Mapa
     * @param heightMapImage Altura da IMG do Mapa
     * @param staticMapAPIId 0 = Utiliza o service padrão, 1 = Google, 2 = Mapbox, 3 = HERE
     * @return URL para o Static Maps, ou {@code null} se o serviço for desconhecido
     */
    private static String getStaticMapInner(Context context, SharedPreferences sharedPreferences, SolicitacaoCliente objSolicitacaoCliente, int widthMapImage, int heightMapImage, @IntRange(from = 0, to = 3) int staticMapAPIId) {

        // Id 0 or below falls back to the stored setting. For example, passing 0 with 2 stored
        // builds a Mapbox URL. Any value other than 1, 2 or 3 after that, including a stored 0,
        // returns null, so callers must handle a null URL.
        if (staticMapAPIId <= 0) {
            staticMapAPIId = sharedPreferences.getInt("STATIC_MAPS_MAPS_API", AppConfig.Defaults.STATIC_MAPS_MAPS_API);
        }

        String staticMapUrl = null;

        if (staticMapAPIId == 1) {
            // Google API
            String googlePlacesApiKey = sharedPreferences.getString("GOOGLE_WEBSERVICES_API_KEY", "");

            // Keys are passed still encrypted, as stored, and a missing key arrives as an empty
            // string. Each builder decrypts its own key.
            staticMapUrl = getStaticMapGoogle(context, objSolicitacaoCliente, widthMapImage, heightMapImage, googlePlacesApiKey);
        } else if (staticMapAPIId == 2) {
            // Mapbox API
            String mapboxPlacesApiKey = sharedPreferences.getString("MAPBOX_WEBSERVICES_API_KEY", "");

            staticMapUrl = getStaticMapMapbox(context, objSolicitacaoCliente, widthMapImage, heightMapImage, mapboxPlacesApiKey);
        } else if (staticMapAPIId == 3) {
            // HERE API
            String hereMapApiKey = sharedPreferences.getString("HERE_WEBSERVICES_API_KEY", "");
            // All three HERE values are read. getStaticMapHere uses the API key when it is
            // non-empty and the app id/code pair otherwise.
            String hereMapAppId = sharedPreferences.getString("HERE_APP_ID", "");
            String hereMapAppCode = sharedPreferences.getString("HERE_APP_CODE", "");

            staticMapUrl = getStaticMapHere(context, objSolicitacaoCliente, widthMapImage, heightMapImage, hereMapApiKey, hereMapAppId, hereMapAppCode);
        }

        return staticMapUrl;
    }

    /**
     * Montar a URL estática do Google, Mapbox ou HERE para o PARCEIRO.
     *
     * @param context Contexto, necessário para recuperar as Strings XML
     * @param sharedPreferences SharedPreferences já instanciado
     * @param objParceiro Objeto de Parceiro
     * @param widthMapImage Largura da IMG do Mapa
     * @param heightMapImage Altura da IMG do Mapa
     * @param staticMapAPIId 0 = Utiliza o service padrão, 1 = Google, 2 = Mapbox, 3 = HERE
     * @return URL para o Static Maps, ou {@code null} se o serviço for desconhecido
     */
    private static String getStaticMapInner(Context context, SharedPreferences sharedPreferences, Parceiro objParceiro, int widthMapImage, int heightMapImage, @IntRange(from = 0, to = 3) int staticMapAPIId) {

        if (staticMapAPIId <= 0) {
            // Same fallback as the SolicitacaoCliente variant: 0 or below reads the stored
            // setting, and unknown ids give null.
            staticMapAPIId = sharedPreferences.getInt("STATIC_MAPS_MAPS_API", AppConfig.Defaults.STATIC_MAPS_MAPS_API);
        }

        String staticMapUrl = null;

        if (staticMapAPIId == 1) {
            // Google API
            String googlePlacesApiKey = sharedPreferences.getString("GOOGLE_WEBSERVICES_API_KEY", "");

            staticMapUrl = getStaticMapGoogle(context, objParceiro, widthMapImage, heightMapImage, googlePlacesApiKey);
        } else if (staticMapAPIId == 2) {
            // Mapbox API
            String mapboxPlacesApiKey = sharedPreferences.getString("MAPBOX_WEBSERVICES_API_KEY", "");

            staticMapUrl = getStaticMapMapbox(context, objParceiro, widthMapImage, heightMapImage, mapboxPlacesApiKey);
        } else if (staticMapAPIId == 3) {
            // HERE API
            String hereMapApiKey = sharedPreferences.getString("HERE_WEBSERVICES_API_KEY", "");
            String hereMapAppId = sharedPreferences.getString("HERE_APP_ID", "");
            String hereMapAppCode = sharedPreferences.getString("HERE_APP_CODE", "");

            staticMapUrl = getStaticMapHere(context, objParceiro, widthMapImage, heightMapImage, hereMapApiKey, hereMapAppId, hereMapAppCode);
        }

        return staticMapUrl;
    }

    /**
     * Montar a URL estática do Google Maps
     *
     * @param context Contexto, necessário para recuperar as Strings XML
     * @param objSolicitacaoCliente Objeto de Solicitação de Carro Completo, pois precisa dos Destinos
     * @param widthMapImage Largura da IMG do Mapa
     * @param heightMapImage Altura da IMG do Mapa
     * @param googleApiKey API Key criptografada fornecida pelo Google
     * @return URL para o Google Maps Static API
     */
    @SuppressWarnings("unused")
    public static String getStaticMapGoogle(Context context, SolicitacaoCliente objSolicitacaoCliente, int widthMapImage, int heightMapImage, String googleApiKey) {
        // The destination list must not be null. An empty list draws only the origin pin.
        Solicitacao objSolicitacao = objSolicitacaoCliente.getObjSolicitacao();

        String baseImagesUrl = context.getString(R.string.sa_blob_url_images);

        // The first parameter is opened with "?", so the base URL resource must not already carry
        // a query string.
        StringBuilder sbStaticMapsUrl = new StringBuilder(context.getString(R.string.google_api_static_maps_url));

        // Icone e posição da origem
        sbStaticMapsUrl.append("?markers=icon:").append(baseImagesUrl).append("PinOrigem.png");
        // "%7C" is the URL-encoded "|" that separates a marker's icon from its position. For
        // example, an origin at -23.55,-46.63 appends "%7C-23.55,-46.63".
        sbStaticMapsUrl.append("%7C").append(objSolicitacao.getOrigemLat()).append(",").append(objSolicitacao.getOrigemLon());

        // Percorrendo os Destinos para pegar as posições deles
        for (Destino objDestino : objSolicitacaoCliente.getLstDestino()) {
            // Each destination is a separate markers parameter, so every pin gets its own icon
            // entry.
            sbStaticMapsUrl.append("&markers=icon:").append(baseImagesUrl).append("PinDestino.png");
            sbStaticMapsUrl.append("%7C").append(objDestino.getLat()).append(",").append(objDestino.getLon());
        }

        // Hides points of interest so only the route pins stand out.
        sbStaticMapsUrl.append("&style=feature:poi%7Cvisibility:off");
        // For example, a width of 600 and a height of 300 give "&size=600x300".
        sbStaticMapsUrl.append("&size=").append(widthMapImage).append("x").append(heightMapImage);
        // The stored key is encrypted and is decrypted only at this point, when the URL is built.
        sbStaticMapsUrl.append("&key=").append(CryptoSecurity.decrypt(googleApiKey));

        return sbStaticMapsUrl.toString();
    }

    /**
     * Montar a URL estática do Google Maps
     *
     * @param context Contexto, necessário para recuperar as Strings XML
     * @param objSolicitacaoLista Objeto de Solicitação de Carro Lista, pois precisa dos Destinos
     * @param widthMapImage Largura da IMG do Mapa
     * @param heightMapImage Altura da IMG do Mapa
     * @param googleApiKey API Key criptografada fornecida pelo Google
     * @return URL para o Google Maps Static API
     */
    public static String getStaticMapGoogle(Context context, SolicitacaoLista objSolicitacaoLista, int widthMapImage, int heightMapImage, String googleApiKey) {
        String baseImagesUrl = context.getString(R.string.sa_blob_url_images);

        StringBuilder sbStaticMapsUrl = new StringBuilder(context.getString(R.string.google_api_static_maps_url));

        // Icone e posição da origem
        sbStaticMapsUrl.append("?markers=icon:").append(baseImagesUrl).append("PinOrigem.png");
        // Same layout as the SolicitacaoCliente variant, with the origin and destinations taken
        // from the list object.
        sbStaticMapsUrl.append("%7C").append(objSolicitacaoLista.getOrigemLat()).append(",").append(objSolicitacaoLista.getOrigemLon());

        // Percorrendo os Pontos da Lista para pegar as posições deles
        for (DestinoLista objDestinoLista : objSolicitacaoLista.getLstDestino()) {
            sbStaticMapsUrl.append("&markers=icon:").append(baseImagesUrl).append("PinDestino.png");
            sbStaticMapsUrl.append("%7C").append(objDestinoLista.getLat()).append(",").append(objDestinoLista.getLon());
        }

        sbStaticMapsUrl.append("&style=feature:poi%7Cvisibility:off");
        sbStaticMapsUrl.append("&size=").append(widthMapImage).append("x").append(heightMapImage);
        sbStaticMapsUrl.append("&key=").append(CryptoSecurity.decrypt(googleApiKey));

        return sbStaticMapsUrl.toString();
    }

    /**
     * Montar a URL estática do Google Maps
     *
     * @param context Contexto, necessário para recuperar as Strings XML
     * @param objParceiro Objeto de Parceiro
     * @param widthMapImage Largura da IMG do Mapa
     * @param heightMapImage Altura da IMG do Mapa
     * @param googleApiKey API Key criptografada fornecida pelo Google
     * @return URL para o Google Maps Static API
     */
    public static String getStaticMapGoogle(Context context, Parceiro objParceiro, int widthMapImage, int heightMapImage, String googleApiKey) {
        StringBuilder sbStaticMapsUrl = new StringBuilder(context.getString(R.string.google_api_static_maps_url));

        // The partner map shows one default marker with no custom icon.
        sbStaticMapsUrl.append("?markers=")
                .append(objParceiro.getLatitude())
                .append(",").append(objParceiro.getLongitude());
        sbStaticMapsUrl.append("&style=feature:poi%7Cvisibility:off");
        sbStaticMapsUrl.append("&size=").append(widthMapImage).append("x").append(heightMapImage);
        sbStaticMapsUrl.append("&key=").append(CryptoSecurity.decrypt(googleApiKey));

        return sbStaticMapsUrl.toString();
    }

    /**
     * Montar a URL estática do Mapbox Maps
     *
     * @param context Contexto, necessário para recuperar as Strings XML
     * @param objSolicitacaoCliente Objeto de Solicitação de Carro Completo, pois precisa dos Destinos
     * @param widthMapImage Largura da IMG do Mapa
     * @param heightMapImage Altura da IMG do Mapa
     * @param mapboxApiKey API Key criptografada fornecida pelo Mapbox
     * @return URL para o Mapbox Maps Static API
     */
    @SuppressWarnings("unused")
    public static String getStaticMapMapbox(Context context, SolicitacaoCliente objSolicitacaoCliente, int widthMapImage, int heightMapImage, String mapboxApiKey) {
        Solicitacao objSolicitacao = objSolicitacaoCliente.getObjSolicitacao();

        // Codificando a BaseImagesUrl para uso no Mapbox
        String baseImagesUrl = context.getString(R.string.sa_blob_url_images);
        try {
            // Mapbox takes the icon URL inside the path, so the base URL is percent-encoded. The
            // file name appended later is not encoded. UTF-8 is always supported in Java, so the
            // raw URL is kept only if the catch is ever reached.
            baseImagesUrl = URLEncoder.encode(baseImagesUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuilder sbStaticMapsUrl = new StringBuilder(context.getString(R.string.mapbox_api_static_maps_url));

        // Icone e posição da origem
        sbStaticMapsUrl.append("url-").append(baseImagesUrl).append("PinOrigem.png");
        // Mapbox takes longitude first, the reverse of Google and HERE. For example, an origin at
        // lat -23.55, lon -46.63 becomes "(-46.63,-23.55)".
        sbStaticMapsUrl.append("(").append(objSolicitacao.getOrigemLon()).append(",").append(objSolicitacao.getOrigemLat()).append(")");

        // Percorrendo os Destinos para pegar as posições deles
        for (Destino objDestino : objSolicitacaoCliente.getLstDestino()) {
            // Overlays are joined by commas in a single path segment, so the separator goes before
            // each destination and never after the last one.
            sbStaticMapsUrl.append(",url-").append(baseImagesUrl).append("PinDestino.png");
            sbStaticMapsUrl.append("(").append(objDestino.getLon()).append(",").append(objDestino.getLat()).append(")");
        }

        // "auto" lets Mapbox fit the view to the overlays instead of needing a fixed center and
        // zoom.
        sbStaticMapsUrl.append("/auto/").append(widthMapImage).append("x").append(heightMapImage);
        sbStaticMapsUrl.append("?access_token=").append(CryptoSecurity.decrypt(mapboxApiKey));

        return sbStaticMapsUrl.toString();
    }

    /**
     * Montar a URL estática do Mapbox Maps para a SOLICITAÇÃO DE CARRO SOLICITADA.
     *
     * @param context Contexto, necessário para recuperar as Strings XML
     * @param objSolicitacaoLista Objeto de Solicitação de Carro Lista, pois precisa dos Destinos
     * @param widthMapImage Largura da IMG do Mapa
     * @param heightMapImage Altura da IMG do Mapa
     * @param mapboxApiKey API Key criptografada fornecida pelo Mapbox
     * @return URL para o Mapbox Maps Static API
     */
    public static String getStaticMapMapbox(Context context, SolicitacaoLista objSolicitacaoLista, int widthMapImage, int heightMapImage, String mapboxApiKey) {
        // Codificando a BaseImagesUrl para uso no Mapbox
        String baseImagesUrl = context.getString(R.string.sa_blob_url_images);
        try {
            // Same encoding as the SolicitacaoCliente variant: only the base URL is encoded, and a
            // failure leaves it raw.
            baseImagesUrl = URLEncoder.encode(baseImagesUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuilder sbStaticMapsUrl = new StringBuilder(context.getString(R.string.mapbox_api_static_maps_url));

        // Icone e posição da origem
        sbStaticMapsUrl.append("url-").append(baseImagesUrl).append("PinOrigem.png");
        sbStaticMapsUrl.append("(").append(objSolicitacaoLista.getOrigemLon()).append(",").append(objSolicitacaoLista.getOrigemLat()).append(")");

        // Percorrendo os Destinos para pegar as posições deles
        for (DestinoLista objDestinoLista : objSolicitacaoLista.getLstDestino()) {
            sbStaticMapsUrl.append(",url-").append(baseImagesUrl).append("PinDestino.png");
            // Longitude comes before latitude here as well.
            sbStaticMapsUrl.append("(").append(objDestinoLista.getLon()).append(",").append(objDestinoLista.getLat()).append(")");
        }

        sbStaticMapsUrl.append("/auto/").append(widthMapImage).append("x").append(heightMapImage);
        sbStaticMapsUrl.append("?access_token=").append(CryptoSecurity.decrypt(mapboxApiKey));

        return sbStaticMapsUrl.toString();
    }

    /**
     * Montar a URL estática do Mapbox Maps para o PARCEIRO.
     *
     * @param context Contexto, necessário para recuperar as Strings XML
     * @param objParceiro Objeto de Parceiro
     * @param widthMapImage Largura da IMG do Mapa
     * @param heightMapImage Altura da IMG do Mapa
     * @param mapboxApiKey API Key criptografada fornecida pelo Mapbox
     * @return URL para o Mapbox Maps Static API
     */
    public static String getStaticMapMapbox(Context context, Parceiro objParceiro, int widthMapImage, int heightMapImage, String mapboxApiKey) {
        StringBuilder sbStaticMapsUrl = new StringBuilder(context.getString(R.string.mapbox_api_static_maps_url));

        // pin-s is a built-in Mapbox pin, so the partner map needs no image URL. Coordinates are
        // again longitude first.
        sbStaticMapsUrl.append("pin-s").append("(")
                .append(objParceiro.getLongitude()).append(",")
                .append(objParceiro.getLatitude())
                .append(")")
                .append("/auto/").append(widthMapImage).append("x").append(heightMapImage)
                .append("?access_token=").append(CryptoSecurity.decrypt(mapboxApiKey));

        return sbStaticMapsUrl.toString();
    }

    /**
     * Montar a URL estática do HERE Maps para a SOLICITAÇÃO DE CARRO ATUAL.<br>
     * Sem API Key utiliza a URL com app_id/app_code; com API Key utiliza a URL com apikey.
     *
     * @param context Contexto, necessário para recuperar as Strings XML
     * @param objSolicitacaoCliente Objeto de Solicitação de Carro Completo, pois precisa dos Destinos
     * @param widthMapImage Largura da IMG do Mapa
     * @param heightMapImage Altura da IMG do Mapa
     * @param hereApiKey API Key criptografada fornecida pelo HERE Map
     * @param hereAppId ID criptografado fornecido pelo HERE Map
     * @param hereAppCode Código criptografado fornecido pelo HERE Map
     * @return URL para o HERE Maps Static API
     */
    @SuppressWarnings("unused")
    public static String getStaticMapHere(Context context, SolicitacaoCliente objSolicitacaoCliente, int widthMapImage, int heightMapImage, String hereApiKey, String hereAppId, String hereAppCode) {
        Solicitacao objSolicitacao = objSolicitacaoCliente.getObjSolicitacao();

        // An empty API key selects both this base URL resource and the app_id/app_code parameters
        // further down. The two choices must stay in step.
        StringBuilder sbStaticMapsUrl = new StringBuilder(context.getString(TextUtils.isEmpty(hereApiKey) ? R.string.here_api_static_maps_url_code : R.string.here_api_static_maps_url));

        // Acrescentando o Pin da Origem
        sbStaticMapsUrl.append("?poi=").append(objSolicitacao.getOrigemLat()).append("%2C").append(objSolicitacao.getOrigemLon());

        // Percorrendo os Destinos para pegar as posições deles
        for (Destino objDestino : objSolicitacaoCliente.getLstDestino()) {
            // poi is a single flat list of lat,lon values joined by "%2C", the encoded comma. An
            // origin plus two destinations gives six numbers:
            // lat0%2Clon0%2Clat1%2Clon1%2Clat2%2Clon2.
            sbStaticMapsUrl.append("%2C").append(objDestino.getLat()).append("%2C").append(objDestino.getLon());
        }

        // The POI labels use text size 20, white text and a black fill.
        sbStaticMapsUrl.append("&poitxs=20");
        sbStaticMapsUrl.append("&poitxc=white");
        sbStaticMapsUrl.append("&poifc=black");
        sbStaticMapsUrl.append("&w=").append(widthMapImage);
        sbStaticMapsUrl.append("&h=").append(heightMapImage);
        // Asks for map labels in Portuguese.
        sbStaticMapsUrl.append("&ml=por");
        // ID e CÓDIGO para poder usar o MapImage
        if (TextUtils.isEmpty(hereApiKey)) {
            // With no API key, the id/code pair authenticates the request, and both values are
            // decrypted here.
            sbStaticMapsUrl.append("&app_id=").append(CryptoSecurity.decrypt(hereAppId));
            sbStaticMapsUrl.append("&app_code=").append(CryptoSecurity.decrypt(hereAppCode));
        } else {
            // A non-empty API key replaces the id/code pair entirely.
            sbStaticMapsUrl.append("&apikey=").append(CryptoSecurity.decrypt(hereApiKey));
        }

        return sbStaticMapsUrl.toString();
    }

    /**
     * Montar a URL estática do HERE Maps para a SOLICITAÇÃO DE CARRO SOLICITADA.<br>
     * Sem API Key utiliza a URL com app_id/app_code; com API Key utiliza a URL com apikey.
     *
     * @param context Contexto, necessário para recuperar as Strings XML
     * @param objSolicitacaoLista Objeto de Solicitação de Carro Lista, pois precisa dos Destinos
     * @param widthMapImage Largura da IMG do Mapa
     * @param heightMapImage Altura da IMG do Mapa
     * @param hereApiKey API Key criptografada fornecida pelo HERE Map
     * @param hereAppId ID criptografado fornecido pelo HERE Map
     * @param hereAppCode Código criptografado fornecido pelo HERE Map
     * @return URL para o HERE Maps Static API
     */
    public static String getStaticMapHere(Context context, SolicitacaoLista objSolicitacaoLista, int widthMapImage, int heightMapImage, String hereApiKey, String hereAppId, String hereAppCode) {
        // Same rule as the SolicitacaoCliente variant: the API key decides both the base URL and
        // the auth parameters.
        StringBuilder sbStaticMapsUrl = new StringBuilder(context.getString(TextUtils.isEmpty(hereApiKey) ? R.string.here_api_static_maps_url_code : R.string.here_api_static_maps_url));

        // Acrescentando o Pin da Origem
        sbStaticMapsUrl.append("?poi=").append(objSolicitacaoLista.getOrigemLat()).append("%2C").append(objSolicitacaoLista.getOrigemLon());

        // Percorrendo os Pontos da Lista para pegar as posições deles
        for (DestinoLista objDestinoLista : objSolicitacaoLista.getLstDestino()) {
            // The list points extend the same flat poi list of lat,lon pairs.
            sbStaticMapsUrl.append("%2C").append(objDestinoLista.getLat()).append("%2C").append(objDestinoLista.getLon());
        }

        sbStaticMapsUrl.append("&poitxs=20");
        sbStaticMapsUrl.append("&poitxc=white");
        sbStaticMapsUrl.append("&poifc=black");
        sbStaticMapsUrl.append("&w=").append(widthMapImage);
        sbStaticMapsUrl.append("&h=").append(heightMapImage);
        sbStaticMapsUrl.append("&ml=por");
        // ID e CÓDIGO para poder usar o MapImage
        if (TextUtils.isEmpty(hereApiKey)) {
            sbStaticMapsUrl.append("&app_id=").append(CryptoSecurity.decrypt(hereAppId));
            sbStaticMapsUrl.append("&app_code=").append(CryptoSecurity.decrypt(hereAppCode));
        } else {
            sbStaticMapsUrl.append("&apikey=").append(CryptoSecurity.decrypt(hereApiKey));
        }

        return sbStaticMapsUrl.toString();
    }

    /**
     * Montar a URL estática do HERE Maps para o PARCEIRO.<br>
     * Sem API Key utiliza a URL com app_id/app_code; com API Key utiliza a URL com apikey.
     *
     * @param context Contexto, necessário para recuperar as Strings XML
     * @param objParceiro Objeto de Parceiro
     * @param widthMapImage Largura da IMG do Mapa
     * @param heightMapImage Altura da IMG do Mapa
     * @param hereApiKey API Key criptografada fornecida pelo HERE Map
     * @param hereAppId ID criptografado fornecido pelo HERE Map
     * @param hereAppCode Código criptografado fornecido pelo HERE Map
     * @return URL para o HERE Maps Static API
     */
    public static String getStaticMapHere(Context context, Parceiro objParceiro, int widthMapImage, int heightMapImage, String hereApiKey, String hereAppId, String hereAppCode) {
        // The partner map has a single poi entry, so it has no destination loop. The auth choice
        // follows the same API key rule.
        StringBuilder sbStaticMapsUrl = new StringBuilder(context.getString(TextUtils.isEmpty(hereApiKey) ? R.string.here_api_static_maps_url_code : R.string.here_api_static_maps_url));

        // Acrescentando o Pin da Origem
        sbStaticMapsUrl.append("?poi=").append(objParceiro.getLatitude()).append("%2C").append(objParceiro.getLongitude());
        sbStaticMapsUrl.append("&poitxs=20");
        sbStaticMapsUrl.append("&poitxc=white");
        sbStaticMapsUrl.append("&poifc=black");
        sbStaticMapsUrl.append("&w=").append(widthMapImage);
        sbStaticMapsUrl.append("&h=").append(heightMapImage);
        sbStaticMapsUrl.append("&ml=por");
        // ID e CÓDIGO para poder usar o MapImage
        if (TextUtils.isEmpty(hereApiKey)) {
            sbStaticMapsUrl.append("&app_id=").append(CryptoSecurity.decrypt(hereAppId));
            sbStaticMapsUrl.append("&app_code=").append(CryptoSecurity.decrypt(hereAppCode));
        } else {
            sbStaticMapsUrl.append("&apikey=").append(CryptoSecurity.decrypt(hereApiKey));
        }

        return sbStaticMapsUrl.toString();
    }

}

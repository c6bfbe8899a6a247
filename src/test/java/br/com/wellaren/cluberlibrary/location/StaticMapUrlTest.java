/*
 * Checks that StaticMapUrl builds static map image URLs for Google, Mapbox and HERE, either from a
 * request's origin and destinations or from a partner's single point. Every test starts from the
 * encrypted keys stored in storeEncryptedKeys, and the expected URLs hold the plain keys, so the
 * keys must be decrypted on the way. The service comes from the stored STATIC_MAPS_MAPS_API
 * number, or from an explicit last argument. Before any number is stored, the four-argument call
 * gives the Google URL. A stored 0 or an explicit 4 gives null.
 */
package br.com.wellaren.cluberlibrary.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import br.com.wellaren.cluberlibrary.classe.Parceiro;
import br.com.wellaren.cluberlibrary.classe.SolicitacaoCliente;
import br.com.wellaren.cluberlibrary.classe.SolicitacaoLista;
import br.com.wellaren.cluberlibrary.util.CryptoSecurity;
import br.com.wellaren.cluberlibrary.util.SharedPreferencesUtil;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StaticMapUrlTest {

    /**
     * Base of the pin icon URLs. Google receives it as written, while Mapbox receives it
     * percent-encoded, as mapboxPutsTheLongitudeFirst shows.
     */
    private static final String PINS = "https://images.example.com/";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One origin and two destinations, with coordinates as strings. Each URL lists the origin pin
     * first and then the destinations in list order.
     */
    private final SolicitacaoCliente solicitacao = SolicitacaoCliente.decodeJson("{\"objSolicitacao\":"
            + " {\"OrigemLat\": \"-23.5\", \"OrigemLon\": \"-46.6\"},"
            + " \"lstDestino\": [{\"Lat\": \"-23.6\", \"Lon\": \"-46.7\"}, {\"Lat\": \"-23.7\", \"Lon\": \"-46.8\"}]}");
    /**
     * A partner has one point, with numeric latitude and longitude, so its maps carry a single
     * pin.
     */
    private final Parceiro parceiro = new Gson().fromJson("{\"Latitude\": -22.9, \"Longitude\": -43.2}", Parceiro.class);

    @Before
    public void storeEncryptedKeys() {
        // The keys are stored only after serverEncrypt. A URL that ends in the plain value, such
        // as key=g-key, proves the builder decrypted the key.
        SharedPreferencesUtil.getAppSharedPreferences(context).edit()
                .putString("GOOGLE_WEBSERVICES_API_KEY", CryptoSecurity.serverEncrypt("g-key"))
                .putString("MAPBOX_WEBSERVICES_API_KEY", CryptoSecurity.serverEncrypt("mb-key"))
                .putString("HERE_APP_ID", CryptoSecurity.serverEncrypt("h-id"))
                .putString("HERE_APP_CODE", CryptoSecurity.serverEncrypt("h-code"))
                .apply();
    }

    @Test
    public void storedServiceBuildsTheUrlWithTheDecryptedKey() {
        // Google gets one markers parameter per point, with %7C as the encoded separator between
        // the icon and "lat,lon". The size is width x height, here 600x300.
        assertEquals("https://maps.googleapis.com/maps/api/staticmap?markers=icon:" + PINS + "PinOrigem.png%7C-23.5,-46.6"
                + "&markers=icon:" + PINS + "PinDestino.png%7C-23.6,-46.7&markers=icon:" + PINS + "PinDestino.png%7C-23.7,-46.8"
                + "&style=feature:poi%7Cvisibility:off&size=600x300&key=g-key",
                StaticMapUrl.getStaticMap(context, solicitacao, 600, 300));

        // Storing 2 switches every stored-service call that follows to Mapbox.
        SharedPreferencesUtil.getAppSharedPreferences(context).edit().putInt("STATIC_MAPS_MAPS_API", 2).apply();
        // The partner's point becomes a plain small pin with longitude first: latitude -22.9 and
        // longitude -43.2 give pin-s(-43.2,-22.9).
        assertEquals("https://api.mapbox.com/styles/v1/mapbox/streets-v11/static/pin-s(-43.2,-22.9)/auto/200x100?access_token=mb-key",
                StaticMapUrl.getStaticMap(context, parceiro, 200, 100));
        // An explicit 0 falls back to the stored service, here 2, so both calls produce the same
        // Mapbox URL.
        assertEquals(StaticMapUrl.getStaticMap(context, parceiro, 200, 100), StaticMapUrl.getStaticMap(context, parceiro, 200, 100, 0));
    }

    @Test
    public void mapboxPutsTheLongitudeFirst() {
        // The pin base with ':' encoded as %3A and '/' as %2F, as Mapbox needs it inside its url-
        // overlay.
        String pins = "https%3A%2F%2Fimages.example.com%2F";
        assertEquals("https://api.mapbox.com/styles/v1/mapbox/streets-v11/static/url-" + pins + "PinOrigem.png(-46.6,-23.5)"
                + ",url-" + pins + "PinDestino.png(-46.7,-23.6),url-" + pins + "PinDestino.png(-46.8,-23.7)"
                + "/auto/600x300?access_token=mb-key", StaticMapUrl.getStaticMap(context, solicitacao, 600, 300, 2));
    }

    @Test
    public void hereUsesTheApiKeyOrElseTheAppIdAndCode() {
        // HERE takes all points as one poi list of latitude,longitude values with %2C commas,
        // origin first. w and h carry the size.
        String poi = "?poi=-23.5%2C-46.6%2C-23.6%2C-46.7%2C-23.7%2C-46.8&poitxs=20&poitxc=white&poifc=black&w=600&h=300&ml=por";
        // With no HERE_WEBSERVICES_API_KEY stored, the URL uses the image.maps.api.here.com host
        // and appends app_id and app_code.
        assertEquals("https://image.maps.api.here.com/mia/1.6/mapview" + poi + "&app_id=h-id&app_code=h-code",
                StaticMapUrl.getStaticMap(context, solicitacao, 600, 300, 3));

        // Once a HERE key is stored, it wins over the id and code, and the host changes to
        // image.maps.ls.hereapi.com.
        SharedPreferencesUtil.getAppSharedPreferences(context).edit()
                .putString("HERE_WEBSERVICES_API_KEY", CryptoSecurity.serverEncrypt("h-key")).apply();
        assertEquals("https://image.maps.ls.hereapi.com/mia/1.6/mapview" + poi + "&apikey=h-key",
                StaticMapUrl.getStaticMap(context, solicitacao, 600, 300, 3));
        // The partner's single point gives a poi list of just one pair.
        assertEquals("https://image.maps.ls.hereapi.com/mia/1.6/mapview?poi=-22.9%2C-43.2&poitxs=20&poitxc=white&poifc=black"
                + "&w=600&h=300&ml=por&apikey=h-key", StaticMapUrl.getStaticMap(context, parceiro, 600, 300, 3));
    }

    @Test
    public void listedRequestBuildersUseItsPoints() {
        // SolicitacaoLista holds the origin at top level, not inside objSolicitacao. The
        // provider-specific builders accept it as well.
        SolicitacaoLista lista = new Gson().fromJson("{\"OrigemLat\": \"-23.5\", \"OrigemLon\": \"-46.6\","
                + " \"lstDestino\": [{\"Lat\": \"-23.6\", \"Lon\": \"-46.7\"}]}", SolicitacaoLista.class);
        // The provider builders receive the key still encrypted and decrypt it themselves, which
        // is why the URLs end in plain k.
        String key = CryptoSecurity.serverEncrypt("k");

        assertEquals("https://maps.googleapis.com/maps/api/staticmap?markers=icon:" + PINS + "PinOrigem.png%7C-23.5,-46.6"
                + "&markers=icon:" + PINS + "PinDestino.png%7C-23.6,-46.7&style=feature:poi%7Cvisibility:off&size=60x30&key=k",
                StaticMapUrl.getStaticMapGoogle(context, lista, 60, 30, key));
        assertEquals("https://api.mapbox.com/styles/v1/mapbox/streets-v11/static/url-https%3A%2F%2Fimages.example.com%2FPinOrigem.png(-46.6,-23.5)"
                + ",url-https%3A%2F%2Fimages.example.com%2FPinDestino.png(-46.7,-23.6)/auto/60x30?access_token=k",
                StaticMapUrl.getStaticMapMapbox(context, lista, 60, 30, key));
        // Empty app id and code, together with a key, give the apikey form.
        assertEquals("https://image.maps.ls.hereapi.com/mia/1.6/mapview?poi=-23.5%2C-46.6%2C-23.6%2C-46.7&poitxs=20&poitxc=white"
                + "&poifc=black&w=60&h=30&ml=por&apikey=k", StaticMapUrl.getStaticMapHere(context, lista, 60, 30, key, "", ""));
    }

    @Test
    public void unknownServiceGivesNull() {
        // Stored 0 selects no service, so the stored-service call returns null.
        SharedPreferencesUtil.getAppSharedPreferences(context).edit().putInt("STATIC_MAPS_MAPS_API", 0).apply();
        assertNull(StaticMapUrl.getStaticMap(context, solicitacao, 600, 300));
        // 4 is not one of the handled services, so the explicit call returns null too.
        assertNull(StaticMapUrl.getStaticMap(context, parceiro, 600, 300, 4));
    }
}

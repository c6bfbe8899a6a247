package br.com.wellaren.cluberlibrary;

/**
 * Configuração do aplicativo: endereços do webservice e serviço padrão do Static Maps.<br>
 * <br>
 * Os endereços vêm das propriedades de sistema "cluber.server.url" e "cluber.server.url.backup";
 * sem elas apontam para o webservice substituto desta máquina (stubs/).
 */
public class AppConfig {

    public static class Defaults {

        public static final String SERVER_URL_WEBSERVICES_BACKUP =
                System.getProperty("cluber.server.url.backup", "http://127.0.0.1:8481/webservices/");

        /** 1 = Google, 2 = Mapbox, 3 = HERE */
        public static final int STATIC_MAPS_MAPS_API = 1;

        public static String getServerUrlWebservices() {
            return System.getProperty("cluber.server.url", "http://127.0.0.1:8480/webservices/");
        }
    }
}

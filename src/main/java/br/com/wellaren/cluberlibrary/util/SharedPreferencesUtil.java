package br.com.wellaren.cluberlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    /**
     * Preferências do aplicativo, compartilhadas entre o app e a biblioteca (chaves como
     * "USUARIO_ID", "FCM_ID", "STATIC_MAPS_MAPS_API" e as chaves criptografadas dos mapas).
     */
    public static SharedPreferences getAppSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}

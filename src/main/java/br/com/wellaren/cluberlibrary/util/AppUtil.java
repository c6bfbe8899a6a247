/*
 * Static helpers that format numbers and dates in the device's locale, describe the device, show a
 * one-button alert and convert dp to pixels. Each method stands alone and keeps no state between
 * calls.
 */
package br.com.wellaren.cluberlibrary.util;

import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtil {

    /**
     * Formata o número no idioma do aparelho. Exemplo: 1.5 com (0, 1) dá "1,5" em português e
     * "1.5" em inglês; 10 com (0, 2) dá "10".
     */
    public static String formatDecimal(double value, int minFractionDigits, int maxFractionDigits) {
        // A new formatter is built on each call, so no formatter instance is shared between calls
        // or threads.
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMinimumFractionDigits(minFractionDigits);
        numberFormat.setMaximumFractionDigits(maxFractionDigits);
        return numberFormat.format(value);
    }

    public static String formatDate(Date date) {
        // The pattern is fixed to day/month/year, and the default time zone applies, so the same
        // Date can print a different day on another device.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date);
    }

    public static String formatDateTime(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(date);
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        // The check is case-sensitive. For example, manufacturer "Acme" with model "Acme X1"
        // returns "Acme X1", while model "X1" returns "Acme X1" as well.
        if (Build.MODEL.startsWith(Build.MANUFACTURER)) {
            return Build.MODEL;
        }
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static void showAlertDialogOK(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static int convertDpToPx(Context context, int dp) {
        // For example, dp 16 at density 2.75 gives 44.0, which rounds to 44.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

/*
 * Formats digits into masks such as the phone format, either once through mask or live in an
 * EditText through the watcher from insert. mask strips everything but digits with unmask, picks
 * the 10- or 11-digit layout by digit count and fills its '#' slots in order. The watcher runs
 * mask after each edit and writes the result back.
 */
package br.com.wellaren.cluberlibrary.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Máscaras de campos de texto. TEL: "(##) ####-####" para 10 dígitos e "(##) #####-####" para 11.
 */
public class MaskUtil {

    public enum MaskType {
        TEL("(##) ####-####", "(##) #####-####");

        private final String mask10;
        private final String mask11;

        MaskType(String mask10, String mask11) {
            this.mask10 = mask10;
            this.mask11 = mask11;
        }

        private String getMask(String digits) {
            // Eleven or more digits pick the longer layout. So while typing, "1198765432" still
            // shows "(11) 9876-5432", and the hyphen moves once the eleventh digit arrives.
            return digits.length() > 10 ? mask11 : mask10;
        }
    }

    public static String unmask(String value) {
        // Only ASCII 0-9 survive, so "(11) 9" becomes "119".
        return value.replaceAll("[^0-9]", "");
    }

    /**
     * Aplica a máscara aos dígitos do valor, até onde eles chegam. Exemplo: "11987654321" dá
     * "(11) 98765-4321" e "119" dá "(11) 9". Dígitos além da máscara são descartados.
     */
    public static String mask(MaskType maskType, String value) {
        if (value == null) return null;

        String digits = unmask(value);
        String mask = maskType.getMask(digits);
        StringBuilder masked = new StringBuilder();
        int i = 0;
        for (char m : mask.toCharArray()) {
            // The loop stops as soon as the digits run out, so no literal is added after the last
            // digit. For example, "119" appends '(', '1', '1', ')', ' ', '9' and then stops,
            // giving "(11) 9". An input with no digits gives "".
            if (i >= digits.length()) break;
            if (m == '#') {
                masked.append(digits.charAt(i++));
            } else {
                masked.append(m);
            }
        }
        return masked.toString();
    }

    /**
     * Formata o texto enquanto o usuário digita.
     */
    public static TextWatcher insert(final MaskType maskType, final EditText editText) {
        return new TextWatcher() {
            private boolean isUpdating;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText below fires afterTextChanged again, and this flag makes that nested call
                // return instead of masking recursively.
                if (isUpdating) return;

                String masked = mask(maskType, s.toString());
                // The text is rewritten only when masking changes it, so text that is already
                // masked is left alone. After a rewrite the cursor jumps to the end, even if the
                // user was editing in the middle.
                if (!masked.equals(s.toString())) {
                    isUpdating = true;
                    editText.setText(masked);
                    editText.setSelection(masked.length());
                    isUpdating = false;
                }
            }
        };
    }
}

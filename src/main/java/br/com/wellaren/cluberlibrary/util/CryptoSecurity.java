package br.com.wellaren.cluberlibrary.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Criptografia do protocolo com o webservice: AES/CBC/PKCS5Padding com a chave e o vetor
 * combinados com o servidor, texto em Base64. As chaves dos mapas ficam nas preferências
 * criptografadas da mesma forma.
 */
public class CryptoSecurity {

    private static final String TAG = "CryptoSecurity";

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final byte[] KEY = "Wl4r3nCl8b3rK3y!".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "Cl8b3rW3bS3rv1c3".getBytes(StandardCharsets.UTF_8);

    public static String serverEncrypt(String value) {
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(value.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Retorna "" quando o valor não é um texto criptografado pelo protocolo (por exemplo, uma
     * chave que não foi salva).
     */
    public static String decrypt(String value) {
        try {
            byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(value, Base64.NO_WRAP));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LogUtil.d(TAG, "decrypt: " + e);
            return "";
        }
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}

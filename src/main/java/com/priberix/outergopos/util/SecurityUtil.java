/*
 * Encrypts text with an RSA public key read from a Base64 X.509 string and returns the ciphertext
 * as one line of Base64.
 */
package com.priberix.outergopos.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts what the POS login sends with the POS server's RSA public key; only the server can read it.
 */
public class SecurityUtil {
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC19b9JZwul8QpHND5bvFFHDN+IqFLHcElFOlloFcpsZhi3yRF6js1OeeGzReV/HoWJLMJMtQ2R7kNrqkzbmSeFvc6xkHwyzYPQcOXNeuQz+9RTpScYj3QsQ0EtfiDBJTCIGuEJCFwa+39rorNzsUGSvoXygaajowZW/abT86NbCwIDAQAB";

    public static String encrypt(String text) throws Exception {
        // The key is parsed again on each call.
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)));
        // PKCS#1 v1.5 padding takes 11 bytes of each block, so the UTF-8 text must fit in the key
        // size in bytes minus 11; longer text makes doFinal throw.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // NO_WRAP keeps line breaks out of the output, so it travels as one field.
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}

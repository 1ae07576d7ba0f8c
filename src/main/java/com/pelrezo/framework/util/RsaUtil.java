/*
 * Encrypts a short string with an RSA public key so it can be sent as text.
 */
package com.pelrezo.framework.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {

  /**
   * RSA/ECB/PKCS1Padding with a Base64 X.509 public key; the result is Base64 without line breaks.
   * A key that cannot be read throws.
   */
  public static String encrypt(String publicKey, String data) throws Exception {
    PublicKey key = KeyFactory.getInstance("RSA")
        .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    cipher.init(Cipher.ENCRYPT_MODE, key);
    // PKCS#1 padding caps the input at the key size minus 11 bytes, for example 245 UTF-8 bytes
    // for a 2048-bit key, and it is random, so equal inputs give different outputs.
    return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
  }
}

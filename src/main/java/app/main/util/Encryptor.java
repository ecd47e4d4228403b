/*
 * Encrypts text with AES-128 under a key derived from a text key and returns a single line of
 * Base64; the same key and text always give the same output.
 */
package app.main.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption keyed by the SHA-256 of a text key; the output is Base64 text. CBC with a fixed
 * all-zero IV keeps it deterministic and makes its last block depend on the whole text.
 */
public class Encryptor {
  private final String key;

  public Encryptor(String keyIn) {
    key = keyIn;
  }

  public String encrypt(String text) {
    try {
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      // The first 16 of the 32 digest bytes form the AES-128 key.
      cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"),
          new IvParameterSpec(new byte[16]));
      // PKCS5 padding rounds up to whole 16-byte blocks and always adds some, so 5 bytes of text
      // give 16 bytes and 24 Base64 characters, and 16 bytes give 32 bytes and 44 characters.
      byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
      return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    } catch (GeneralSecurityException e) {
      // SHA-256 and AES/CBC/PKCS5Padding are required on every Java platform, so this is not
      // expected and is rethrown unchecked.
      throw new IllegalStateException(e);
    }
  }
}

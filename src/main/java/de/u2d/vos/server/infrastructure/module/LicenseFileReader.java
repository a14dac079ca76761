/*
 * Turns a license file into boolean settings keyed by module. The file's text is Base64-decoded,
 * AES-decrypted with a key derived by hashing a fixed string, and parsed as JSON into a
 * LicenseConfig. Each module flag then becomes a "vos.license.module.<NAME>" entry, which is the
 * key VosModuleCondition checks. A read, decrypt or parse failure is logged and yields a default
 * LicenseConfig, so every module comes out as false.
 */
package de.u2d.vos.server.infrastructure.module;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class LicenseFileReader {

  private static final Logger LOG = LoggerFactory.getLogger(LicenseFileReader.class);

  /**
   * Each flag becomes one entry: a license with SMS on and THEME off gives
   * vos.license.module.SMS=true and vos.license.module.THEME=false.
   */
  public static Map<String, Object> getProperties(File file) {
    Map<String, Object> map = new HashMap<>();
    LicenseConfig lc = getLicense(file);
    lc.getModuleActivations().forEach((module, active) -> {
      map.put("vos.license.module." + module.toString(), active);
    });
    // Names are joined by commas in enum order, e.g. "active modules: PARTICIPANT,SMS".
    LOG.info("active modules: " + lc.getActiveModules().stream().map(Enum::name).collect(Collectors.joining(",")));
    return map;
  }

  private static LicenseConfig getLicense(File file) {
    try {
      InputStream is = new FileInputStream(file);
      ByteArrayOutputStream result = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      // Reads the whole file into memory in chunks of up to 1024 bytes until read returns -1.
      for (int length; (length = is.read(buffer)) != -1; ) {
        result.write(buffer, 0, length);
      }
      is.close();

      String jsonLicenseFile = new String(result.toByteArray(), StandardCharsets.UTF_8);
      result.close();
      String decrypted = decrypt(jsonLicenseFile);

      // An empty string is how decrypt reports failure; it maps to the all-off default.
      if (decrypted.isEmpty()) {
        return new LicenseConfig();
      }

      ObjectMapper mapper = new ObjectMapper();
      // Jackson fills the map through setModuleActivations, so the JSON needs a moduleActivations
      // object keyed by VosModule names.
      return mapper.readValue(decrypted, LicenseConfig.class);

    } catch (IOException e) {
      LOG.warn("could not read license file", e);
      return new LicenseConfig();
    }
  }

  private static String decrypt(String content) {
    LOG.debug("decrypt license file");
    try {
      // "AES" alone selects the provider's default mode and padding; the encrypting side must
      // match them for decryption to succeed.
      Cipher cipher = Cipher.getInstance("AES");
      cipher.init(Cipher.DECRYPT_MODE, createSecretKey());
      byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(content));
      return new String(decryptedBytes);

    } catch (InvalidKeyException | NoSuchAlgorithmException | UnsupportedEncodingException | IllegalBlockSizeException
        | BadPaddingException | NoSuchPaddingException e) {

      LOG.warn("could not decrypt license file", e);
      return "";
    }
  }

  /**
   * The SHA-256 digest is 32 bytes; keeping only the first 16 gives a 128-bit AES key.
   */
  private static SecretKey createSecretKey() throws NoSuchAlgorithmException, UnsupportedEncodingException {
    String keyStr = "LICENSE_KEY_PLACEHOLDER";
    byte[] key;
    key = (keyStr).getBytes("UTF-8");
    MessageDigest sha = MessageDigest.getInstance("SHA-256");
    key = sha.digest(key);
    key = Arrays.copyOf(key, 16);
    return new SecretKeySpec(key, "AES");
  }
}

/*
 * Turns DownloadTokens into opaque URL strings and back. A token is serialised to JSON with
 * Jackson, encrypted with AES-GCM under a key derived from the download.token.key property,
 * prefixed with a random 12-byte IV and Base64-encoded. stringToToken reverses these steps, and
 * the GCM tag check makes any changed string fail to decrypt. The two URL builders stamp the
 * current time into a new token and append it, URL-encoded, as the tkn parameter of the public
 * download path. Failures are logged and become null or an empty URL instead of exceptions.
 */
package de.u2d.vos.server.web.api.download;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.u2d.vos.server.web.api.ApiMapping;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class DownloadTokenProvider {

	private static final Logger LOG = LoggerFactory.getLogger(DownloadTokenProvider.class);

	private static final String CIPHER_TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int GCM_IV_LENGTH = 12; // bytes
	/**
	 * 128 bits is a 16-byte authentication tag, which doFinal appends to the ciphertext when
	 * encrypting.
	 */
	private static final int GCM_TAG_LENGTH = 128; // bits
	private static final SecureRandom RANDOM = new SecureRandom();

	@Value ("${download.token.key}")
	private String key;

	/**
	 * Hashes the configured key with SHA-256 and keeps the first 16 bytes, giving an AES-128 key
	 * whatever the property's length; returns null if UTF-8 or SHA-256 is unavailable.
	 */
	private SecretKeySpec createSecretKey () {

		try {
			byte[] keyBytes = key.getBytes("UTF-8");
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			keyBytes = sha.digest(keyBytes);
			keyBytes = Arrays.copyOf(keyBytes, 16);

			return new SecretKeySpec(keyBytes, "AES");

		} catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {

			LOG.warn("could not create secret key for download token", e);
		}

		return null;
	}

	public String createFieldDownloadUrl (String baseUrl, String ventariTokenId, int eventId,
			int participantId, int fieldId) {

		// --- create download-token

		DownloadToken dt = new DownloadToken();
		// DownloadApi compares this timestamp against the download kind's VALIDITY, so the link's
		// lifetime starts here.
		dt.setCreated(System.currentTimeMillis());
		dt.setVti(ventariTokenId);
		dt.setEvent(eventId);
		dt.setField(new FieldDownload(participantId, fieldId));

		// --- create download-url

		try {
			// URL encoding is needed because Base64 output can contain plus, slash and equals
			// signs.
			return new StringBuilder()
					.append(baseUrl)
					.append(ApiMapping.PUBLIC_DOWNLOAD)
					.append("?tkn=")
					.append(URLEncoder.encode(tokenToString(dt), "UTF-8"))
					.toString();
		} catch (UnsupportedEncodingException e) {

			// Only reached if UTF-8 were unsupported, which every Java platform provides.
			return "";
		}

	}

	public String createMailMergeDownloadUrl (String baseUrl, String ventariTokenId, int eventId, String name,
			int mailMergeId, Integer[] participantIds, Integer languageId) {

		// --- create download-token

		DownloadToken dt = new DownloadToken();

		dt.setCreated(System.currentTimeMillis());
		dt.setVti(ventariTokenId);
		dt.setEvent(eventId);
		// The participant id array is stored as given, and its length later decides between a
		// single PDF and a ZIP.
		dt.setMailMerge(new MailMergeDownload(name, mailMergeId, participantIds, languageId));

		// --- create download-url

		try {
			return new StringBuilder()
					.append(baseUrl)
					.append(ApiMapping.PUBLIC_DOWNLOAD)
					.append("?tkn=")
					.append(URLEncoder.encode(tokenToString(dt), "UTF-8"))
					.toString();
		} catch (UnsupportedEncodingException e) {

			return "";
		}

	}

	public String tokenToString (DownloadToken token) {

		try {
			String json = new ObjectMapper().writeValueAsString(token);

			// GCM needs a fresh IV for every encryption under the same key, so one is drawn per
			// token and sent in the clear ahead of the ciphertext.
			byte[] iv = new byte[GCM_IV_LENGTH];
			RANDOM.nextBytes(iv);

			Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, createSecretKey(), new GCMParameterSpec(GCM_TAG_LENGTH, iv));

			byte[] encrypted = cipher.doFinal(json.getBytes("UTF-8"));

			// Layout is IV, then ciphertext, then tag: a 100-byte JSON gives 12 + 100 + 16 = 128
			// bytes, or 172 Base64 characters.
			byte[] combined = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, combined, 0, iv.length);
			System.arraycopy(encrypted, 0, combined, iv.length, encrypted.length);

			return Base64.getEncoder().encodeToString(combined);

		} catch (JsonProcessingException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException
				| BadPaddingException | UnsupportedEncodingException | InvalidKeyException
				| InvalidAlgorithmParameterException e) {

			LOG.warn("could not convert download-token to string", e);
		}

		return null;
	}

	public DownloadToken stringToToken (String string) {
		try {

			byte[] decoded = Base64.getDecoder().decode(string);

			// A value no longer than the IV holds no ciphertext at all; a genuine token always has
			// at least the 16-byte tag after the IV.
			if (decoded.length <= GCM_IV_LENGTH) {
				LOG.warn("could not convert string to download-token: token too short");
				return null;
			}

			Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
			// The IV is read back from the first 12 bytes, matching the layout written by
			// tokenToString.
			cipher.init(Cipher.DECRYPT_MODE, createSecretKey(),
					new GCMParameterSpec(GCM_TAG_LENGTH, decoded, 0, GCM_IV_LENGTH));

			// doFinal verifies the tag and throws a BadPaddingException subtype if the bytes or
			// the key differ from those used to encrypt.
			byte[] cipherData = cipher.doFinal(decoded, GCM_IV_LENGTH, decoded.length - GCM_IV_LENGTH);

			String json = new String(cipherData, "UTF-8");

			return new ObjectMapper().readValue(json, DownloadToken.class);

		} catch (InvalidKeyException | NoSuchAlgorithmException | IllegalBlockSizeException | BadPaddingException
				| NoSuchPaddingException | InvalidAlgorithmParameterException | IOException
				| IllegalArgumentException e) {

			LOG.warn("could not convert string to download-token", e);
		}

		return null;
	}

}

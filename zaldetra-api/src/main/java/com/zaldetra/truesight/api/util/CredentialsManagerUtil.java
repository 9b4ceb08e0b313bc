/*
 * Provides a one-way hex digest and a reversible string encryption whose output packs everything
 * needed for decryption into one Base64 string. encryptString writes ten MAGIC_VALUE bytes, the
 * salt length and an 8-byte salt, the ciphertext length and a PBEWithMD5AndDES ciphertext, then
 * the length and an HmacSHA1 MAC over all bytes before it. decryptString reads the same fields in
 * the same order and recomputes the MAC with a key regenerated from SECRET_KEY. It decrypts only
 * when the two MACs match. Both directions derive the cipher and MAC keys from SECRET_KEY, so they
 * must agree on it.
 */
package com.zaldetra.truesight.api.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Optional;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CredentialsManagerUtil {

	private static final Logger mLogger = LoggerFactory.getLogger(CredentialsManagerUtil.class);
	// WARNING value of this should Not be changed.
	private static String SECRET_KEY = "<SECRET_KEY>";

	// Magic key writen in encrypted file. has to be a non ascii string (bytes)
	// so that it can be distinquished
	private static byte MAGIC_VALUE = 127;

	/**
	 * Number of MAGIC_VALUE bytes that begin every encrypted payload. decryptString checks each of
	 * them and includes them in the MAC range.
	 */
	private static int MAGIC_VALUE_LENGTH = 10;

	/**
	 * Returns the uppercase hex digest of the UTF-8 bytes. The Optional is empty when the input is
	 * null or when the algorithm or charset is unavailable, in which case the exception is logged.
	 * The algorithm name is composed from salt[0], pepper[0] and spice.length: 'M', 'D' and 5 give
	 * "MD5", so editing these arrays changes or breaks the digest.
	 */
	public static Optional<String> oneWayHash(@NonNull String plainText)  {

		String retValue = null;
		if (plainText != null) {
			try {
				char[] salt = { 'M', 'S', 'A', 'L', 'T' };
				char[] pepper = { 'D', 'P', 'E', 'P', 'P', 'E', 'R' };
				char[] spice = { 'S', 'P', 'I', 'C', 'E' };
				// Builds the digest algorithm name
				String key = "" + salt[0] + pepper[0] + spice.length;

				MessageDigest md = MessageDigest.getInstance(key);

				md.update(plainText.getBytes("UTF-8")); // Change this to "UTF-16" if needed
				byte[] encryptedBytes = md.digest();

				retValue = byteArrayToHexString(encryptedBytes);

			} catch (NoSuchAlgorithmException | UnsupportedEncodingException ex) {
				mLogger.error("Exception during encryption", ex);

			}

		}

		return Optional.ofNullable(retValue);
	}

	/**
	 * Emits two hex digits per byte, high nibble first. The 0x0f masks undo sign extension, so
	 * byte -1 becomes "FF" rather than a negative index.
	 */
	private static String byteArrayToHexString(byte[] b) {
		char hexDigit[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		StringBuffer buf = new StringBuffer();
		for (int j = 0; j < b.length; j++) {
			buf.append(hexDigit[(b[j] >> 4) & 0x0f]);
			buf.append(hexDigit[b[j] & 0x0f]);
		}

		return buf.toString();
	}

	/**
	 * Null and empty input come back unchanged. The salt comes from a SHA1PRNG seeded with a SHA
	 * digest of SECRET_KEY followed by the plaintext bytes.
	 */
	public static String encryptString(@NonNull String plainText) throws Exception {

		if (plainText == null || plainText.equals("")) {
			return plainText;
		}
		byte[] data = plainText.getBytes("UTF-8");
		ByteArrayOutputStream secretbaos = new ByteArrayOutputStream();
		secretbaos.write(SECRET_KEY.getBytes("UTF-8"), 0, SECRET_KEY.toCharArray().length);
		secretbaos.write(data, 0, data.length);
		MessageDigest md = MessageDigest.getInstance("SHA");
		byte[] secretdigest = md.digest(secretbaos.toByteArray());

		SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
		random.setSeed(secretdigest);
		byte[] salt = new byte[8];
		random.nextBytes(salt);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		for (int i = 0; i < MAGIC_VALUE_LENGTH; i++) {
			dos.writeByte(MAGIC_VALUE);
		}
		dos.writeInt(salt.length);
		dos.write(salt, 0, salt.length);

		// The salt and the iteration count 20 must match what decryptString uses to rebuild the
		// same parameters.
		PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, 20);
		PBEKeySpec pbeKeySpec = new PBEKeySpec(SECRET_KEY.toCharArray());
		SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
		SecretKey pbeKey = keyFac.generateSecret(pbeKeySpec);

		Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
		pbeCipher.init(Cipher.ENCRYPT_MODE, pbeKey, pbeParamSpec);
		byte[] ciphertext = pbeCipher.doFinal(data);
		dos.writeInt(ciphertext.length);
		dos.write(ciphertext, 0, ciphertext.length);

		// The MAC key comes from a SHA1PRNG seeded with a SHA digest of SECRET_KEY alone.
		// decryptString repeats these steps exactly to regenerate it, so any change here must be
		// mirrored there.
		MessageDigest md1 = MessageDigest.getInstance("SHA");
		byte[] digest = md1.digest(SECRET_KEY.getBytes("UTF-8"));
		SecureRandom random1 = SecureRandom.getInstance("SHA1PRNG");
		random1.setSeed(digest);

		KeyGenerator kg = KeyGenerator.getInstance("HmacSHA1");
		kg.init(64, random1);
		SecretKey mackey = kg.generateKey();
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(mackey);
		// The MAC covers the bytes written so far, before its own length field is appended.
		// Example: 5 plaintext bytes pad to one 8-byte DES block, so the MAC covers 10+4+8+4+8 =
		// 34 bytes, and the full payload is 34+4+20 = 58 bytes before Base64.
		byte[] written = baos.toByteArray();
		byte[] macarray = mac.doFinal(written);
		dos.writeInt(macarray.length);
		dos.write(macarray, 0, macarray.length);
		written = baos.toByteArray();
		return Base64.getEncoder().encodeToString(written);

	}

	/**
	 * Null and empty input come back unchanged. Any other input ends in an Exception unless it
	 * decodes, passes the magic, salt-length, size and MAC checks, and decrypts.
	 */
	public static String decryptString(@NonNull String encryptedText) throws Exception {
		if (encryptedText == null || encryptedText.equals("")) {
			return encryptedText;
		}
		byte[] encrypteddata = null;
		try {
			encrypteddata = Base64.getDecoder().decode(encryptedText);
		} catch (Exception e) {
			// When Base64 decoding fails, a text of at least 50 characters starting with this
			// fixed prefix is reported as corrupted, and anything else as not encrypted.
			if (encryptedText.length() >= 50
					&& encryptedText.startsWith("f39/f39/f39/fwAAAA")) {
				throw new Exception("String is corrupted. Unable to decrypt");
			} else {
				throw new Exception("String is not encrypted. Unable to decrypt");
			}
		}
		if (encrypteddata == null || encrypteddata.length == 0) {
			throw new Exception("String is corrupted. Unable to decrypt");
		}
		// Fewer than 50 decoded bytes cannot hold a full payload; the smallest payload
		// encryptString writes is 58 bytes.
		if (encrypteddata.length < 50) {
			throw new Exception("String is not encrypted. Unable to decrypt");
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(encrypteddata);
		DataInputStream dis = new DataInputStream(bais);

		byte[] beginstr = new byte[MAGIC_VALUE_LENGTH];
		dis.read(beginstr, 0, MAGIC_VALUE_LENGTH);
		for (int i = 0; i < MAGIC_VALUE_LENGTH; i++) {
			if (beginstr[i] != MAGIC_VALUE) {
				throw new Exception("String is not encrypted. Magic number doesnt match Unable to decrypt");
			}
		}
		byte[] plaintext = null;
		int saltlen = dis.readInt();
		// The salt length must be exactly 8, the size encryptString writes.
		if (saltlen != 8) {
			throw new Exception("Not an encrypted string, saltlength is wrong");

		}
		byte[] salt = new byte[saltlen];

		dis.read(salt, 0, saltlen);

		int ctlen = dis.readInt();

		// Caps the ciphertext length at 1024 bytes before the array is allocated.
		if (ctlen > 1024) {
			throw new Exception("encrypted string too long");
		}
		byte[] ct = new byte[ctlen];

		dis.read(ct, 0, ctlen);

		int maclen = dis.readInt();
		byte[] storedmac = new byte[maclen];
		dis.read(storedmac, 0, maclen);

		// The MAC covers magic value, salt length, salt, cipher length and cipher text
		ByteArrayInputStream bais1 = new ByteArrayInputStream(encrypteddata);
		// Re-reads the payload from its start to get exactly the bytes the MAC was computed over;
		// in the 58-byte example this is 10+4+8+4+8 = 34 bytes.
		int macedstrlen = MAGIC_VALUE_LENGTH + 4 + saltlen + 4 + ctlen;
		byte[] macedstr = new byte[macedstrlen];
		bais1.read(macedstr, 0, macedstrlen);

		MessageDigest md1 = MessageDigest.getInstance("SHA");
		byte[] digest1 = md1.digest(SECRET_KEY.getBytes("UTF-8"));
		SecureRandom random1 = SecureRandom.getInstance("SHA1PRNG");
		random1.setSeed(digest1);
		KeyGenerator kg = KeyGenerator.getInstance("HmacSHA1");
		kg.init(64, random1);

		SecretKey mackey = kg.generateKey();
		Mac filemac = Mac.getInstance("HmacSHA1");
		filemac.init(mackey);

		byte[] calculatedmac = filemac.doFinal(macedstr);
		// The MAC is checked before decryption, so a payload altered anywhere in the covered range
		// fails here rather than inside the cipher.
		if (!Arrays.equals(calculatedmac, storedmac)) {
			throw new Exception("stored Mac does not match calculated Mac");
		}
		PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, 20);
		PBEKeySpec pbeKeySpec = new PBEKeySpec(SECRET_KEY.toCharArray());
		SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
		SecretKey pbeKey = keyFac.generateSecret(pbeKeySpec);

		Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
		pbeCipher.init(Cipher.DECRYPT_MODE, pbeKey, pbeParamSpec);

		plaintext = pbeCipher.doFinal(ct);

		String s = new String(plaintext, "UTF-8");
		return s;
	}

	
	/**
	 * Prints the hex digest of a fixed sample string.
	 */
	public static void main(String... args) {
		new CredentialsManagerUtil();

		String encString = oneWayHash("pronet").orElse("");
		System.out.println("Encrypyted String:>" + encString);

	}
}

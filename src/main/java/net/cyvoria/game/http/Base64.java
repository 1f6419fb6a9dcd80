package net.cyvoria.game.http;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Codes request bodies the way the game's server reads them.
 */
public class Base64 {
	private static final String DES_KEY = "YOUR_DES_KEY";

	/**
	 * DES (ECB, PKCS5 padding, the first 8 bytes of the key) of the UTF-8 text, as Base64 text
	 * bytes.
	 */
	public static byte[] encodeByDES(String data) {
		try {
			DESKeySpec keySpec = new DESKeySpec(DES_KEY.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
			byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
			return android.util.Base64.encode(encrypted, android.util.Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException("DES is not available", e);
		}
	}
}

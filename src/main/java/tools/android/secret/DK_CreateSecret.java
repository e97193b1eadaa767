/*
 * Encrypts text with single DES in ECB mode with PKCS5 padding and returns the ciphertext as
 * upper-case hex, two characters per byte.
 */
package tools.android.secret;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** DES 加密工具 */
public class DK_CreateSecret
{
	/** 用 key 字符串的前8个字节作 DES 密钥加密 data, 结果为十六进制文本; 出错时返回 null */
	public static String EncryptByDESFromStringKey(String data, String key)
	{
		try
		{
			// DESKeySpec throws when the UTF-8 key has fewer than 8 bytes, which ends in null.
			SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8")));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			byte[] out = cipher.doFinal(data.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : out)
			{
				// b & 0xff gives a value from 0 to 255, so a byte of -100 prints as 9C.
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		}
		catch (Exception e)
		{
			return null;
		}
	}
}

/*
 * Encrypts and decrypts strings with AES under a key derived from the package name. Type 0 uses
 * ECB with an MD5-based key. Every other type uses CBC with a fresh random IV written before the
 * ciphertext, and a SHA-256 key over the package name, an underscore and the app ID resource. The
 * keys differ, so data must be decrypted with the type it was encrypted with. Errors are printed
 * and give an empty array.
 */
package jp.gartador.oakhair.common.method;

import android.content.Context;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.gartador.oakhair.R;

//*********************************
//端末内保存データの暗号化
//CommonCrypt
//*********************************
public class CommonCrypt
{
	// 暗号化タイプ 0:旧方式(AES/ECB) 1:現方式(AES/CBC、先頭16バイトがIV)
	private static final int IV_SIZE = 16;

	private final Context context;

	public CommonCrypt(Context context)
	{
		this.context = context;
	}

	// 暗号化
	public byte[] encrypt(String plain, int type)
	{
		try
		{
			byte[] data = plain.getBytes("UTF-8");
			if( type == 0 )
			{
				Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, key(type));
				return cipher.doFinal(data);
			}
			byte[] iv = new byte[IV_SIZE];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key(type), new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(data);
			// Output is the IV followed by the body. A 5-byte string pads to one 16-byte block,
			// giving 32 bytes in all.
			byte[] out = Arrays.copyOf(iv, IV_SIZE + body.length);
			System.arraycopy(body, 0, out, IV_SIZE, body.length);
			return out;
		}
		catch( Exception e )
		{
			e.printStackTrace();
			return new byte[0];
		}
	}

	// 復号(失敗時は空)
	public byte[] decrypt(byte[] data, int type)
	{
		try
		{
			if( type == 0 )
			{
				Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, key(type));
				return cipher.doFinal(data);
			}
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key(type), new IvParameterSpec(data, 0, IV_SIZE));
			// Input shorter than 16 bytes throws and comes back empty. An empty plaintext also
			// decrypts to an empty array.
			return cipher.doFinal(data, IV_SIZE, data.length - IV_SIZE);
		}
		catch( Exception e )
		{
			e.printStackTrace();
			return new byte[0];
		}
	}

	// 鍵はパッケージ名(旧方式)、パッケージ名とアプリIDから作る
	private SecretKeySpec key(int type) throws Exception
	{
		String seed = context.getPackageName();
		MessageDigest md;
		if( type == 0 )
		{
			md = MessageDigest.getInstance("MD5");
		}
		else
		{
			seed = seed + "_" + context.getString(R.string.pallet_app_id);
			md = MessageDigest.getInstance("SHA-256");
		}
		byte[] hash = md.digest(seed.getBytes("UTF-8"));
		// Only the first 16 hash bytes are kept, giving an AES-128 key. An MD5 hash is exactly 16
		// bytes.
		return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
	}
}

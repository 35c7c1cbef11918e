/*
 * Encrypts a request with AES/CBC/PKCS5Padding and returns unwrapped Base64. The aes_key
 * resource's UTF-8 bytes serve as both key and IV, so they must be exactly 16 bytes or init
 * throws.
 */
package com.whatz.config;

import android.content.Context;
import android.util.Base64;

import com.solritra.whatz.R;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {

	// 서버로 보내는 요청 암호화 (AES/CBC, 키는 앱 리소스, 결과는 Base64)
	public static String AES_Encode(String str, Context context) throws Exception {
		byte[] key = context.getString(R.string.aes_key).getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
		return Base64.encodeToString(cipher.doFinal(str.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}

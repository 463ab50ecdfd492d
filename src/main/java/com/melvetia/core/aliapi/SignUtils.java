package com.melvetia.core.aliapi;

import android.util.Base64;

import com.melvetia.core.UnityPluginManager;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignUtils
{
	/**
	 * SHA1withRSA signature of content with a PKCS#8 key given in Base64, as Base64; "" when the key
	 * can't sign.
	 */
	public static String sign(String content, String rsaPrivateKey)
	{
		try
		{
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(rsaPrivateKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		}
		catch (Exception e)
		{
			UnityPluginManager.PrintLog("SignUtils: " + e);
			return "";
		}
	}
}

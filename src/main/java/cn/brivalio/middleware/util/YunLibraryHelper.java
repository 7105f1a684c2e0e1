/*
 * Singleton encryption helper. Each call rereads secretKey from ClientUtil's config map, so that
 * key must be set before use.
 */
package cn.brivalio.middleware.util;

import cn.brivalio.common.util.Base64;
import cn.brivalio.common.util.ClientUtil;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 用SDK密钥(secretKey)加密数据：AES，密钥为secretKey的MD5，结果为Base64文本
 */
public class YunLibraryHelper {
	private static final YunLibraryHelper instance = new YunLibraryHelper();

	public static YunLibraryHelper getInstance() {
		return instance;
	}

	public String encryption(String data) throws Exception {
		// MD5 yields 16 bytes, so the cipher runs as AES-128.
		byte[] key = MessageDigest.getInstance("MD5")
				.digest(ClientUtil.getConfigMap().getValue("secretKey").getBytes("UTF-8"));
		// With ECB and PKCS5 padding, output is the input length rounded up to the next 16 bytes,
		// e.g. 20 bytes become 32 and 16 bytes become 32.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return Base64.encode(cipher.doFinal(data.getBytes("UTF-8")));
	}
}

/*
 * Signs content by MD5 over content followed by key, as UTF-8, written as lowercase hex.
 */
package com.mivilor.unionpay;

import java.security.MessageDigest;

/** MD5 签名：待签名串后接密钥，按 UTF-8 取 MD5，输出 32 位小写十六进制。 */
public class MD5Signature {

	public String sign(String content, String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest((content + key).getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// The masks drop sign bits: byte -1 gives (-1 >> 4) & 0xf = 15 and 15, so "ff".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}

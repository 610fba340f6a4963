package com.welsatro.pocketschool.patriarch.util;

import android.util.Base64;

/**
 * 解码WEB服务返回的&lt;return&gt;节点内的字符串(Base64)
 * 
 */
public final class StringDecoder {

	/**
	 * Base64解码
	 * 
	 * @param str 需要解码的字符串
	 * @return byte[] 解码过后的字节数组(GZIP数据)
	 */
	public static byte[] decode(String str) {
		// Bad Base64 input throws IllegalArgumentException.
		return Base64.decode(str, Base64.DEFAULT);
	}
}

package com.welsatro.pocketschool.patriarch.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL编码/解码工具类
 * 
 */
public final class UrlCodec {
	
	/**
	 * URL编码
	 * 
	 * @param str 需要编码的字符串
	 * @param enc 编码类型
	 * @return String 编码过后的字符串
	 */
	public static String urlEncode(String str,String enc){
		String urlStr= "";
		try {
			// On an unsupported encoding name the error is only logged and an empty string is
			// returned, not null.
			urlStr = URLEncoder.encode(str,enc);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return urlStr;
	}
	
	/**
	 * URL解码
	 * 
	 * @param str 需要解码的字符串
	 * @param enc 编码类型
	 * @return String 解码过后的字符串
	 */
	public static String urlDecode(String str,String enc){
		String urlStr= "";
		try {
			// Same rule as urlEncode: an unknown encoding gives an empty string rather than an
			// exception.
			urlStr = URLDecoder.decode(str,enc);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return urlStr;
	}
}

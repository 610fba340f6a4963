/*
 * Fetches XML over HTTP and turns it into model objects by running a SAX handler over it. Every
 * public getter follows one path: fetch an InputSource, build a fresh SAX parser and XMLReader,
 * attach a new handler, parse, then read the handler's result field. Most getters use
 * fetchDecodedSource, which unpacks a gzip payload carried as encoded text inside the return
 * element; only getTimePush uses fetchPlainSource. Failures are printed rather than thrown, so
 * callers get null in place of a result, except from getTimePush.
 */
package com.welsatro.pocketschool.patriarch.parser;

import android.util.Log;

import com.welsatro.pocketschool.patriarch.model.Bulletin;
import com.welsatro.pocketschool.patriarch.model.Entity;
import com.welsatro.pocketschool.patriarch.model.Folder;
import com.welsatro.pocketschool.patriarch.model.Grade;
import com.welsatro.pocketschool.patriarch.model.Group;
import com.welsatro.pocketschool.patriarch.model.LatestNotice;
import com.welsatro.pocketschool.patriarch.model.Message2;
import com.welsatro.pocketschool.patriarch.model.Page;
import com.welsatro.pocketschool.patriarch.model.Record;
import com.welsatro.pocketschool.patriarch.model.Roster;
import com.welsatro.pocketschool.patriarch.model.Settings;
import com.welsatro.pocketschool.patriarch.model.Summary;
import com.welsatro.pocketschool.patriarch.model.Tag;
import com.welsatro.pocketschool.patriarch.ui.MyApplication;
import com.welsatro.pocketschool.patriarch.util.GzipUtils;
import com.welsatro.pocketschool.patriarch.util.StringDecoder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 通过HTTP访问WEB服务器获得XML数据，并使用SAX解析成对应的实体。
 * fetchDecodedSource(String url) 会先把返回结果中&lt;return&gt;节点内的字符串解码，再进行GZIP解压缩；
 * fetchPlainSource(String url) 则直接使用返回的XML数据。
 */
public final class XmlServiceClient {

	/**
	 * 10 000 ms, used as both connect and read timeout, so a stalled server fails a fetch after
	 * about ten seconds at either stage.
	 */
	private final int timeoutMillis = 10 * 1000;
	/**
	 * Resolves to the SAXException class name and serves as the prefix of every log tag in this
	 * class.
	 */
	private final String logTag = SAXException.class.getName();

	// 获得解码之后的数据:就是GZIP压缩之后的字符串转化成实体的输入流形式
	private InputSource fetchDecodedSource(String url) {
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		HttpURLConnection conn = null;
		// Stays 0 only if getResponseCode is never reached, for example when the URL is malformed.
		int status = 0;// 链接访问是否成功的状态
		// Only a 200 reply is read. Any other status, or any exception along the way, ends in
		// null, so callers cannot tell a network failure from a bad payload.
		try {
			URL urll = new URL(url);
			conn = (HttpURLConnection) urll.openConnection();
			conn.setConnectTimeout(timeoutMillis);
			conn.setReadTimeout(timeoutMillis);
			// getResponseCode sends the request with the default GET method and blocks until
			// headers arrive or a timeout throws.
			status = conn.getResponseCode();
			if (MyApplication.isRunning)
				Log.v(logTag + "---->链接访问状态", status + "");
			if (status == HttpURLConnection.HTTP_OK) {// 支持则接收数据
				inputStream = conn.getInputStream();
				inputStreamReader = new InputStreamReader(inputStream,
						"UTF-8");
				bufferedReader = new BufferedReader(inputStreamReader);
				String line = "";
				StringBuilder strbuilder = new StringBuilder(line);
				while ((line = bufferedReader.readLine()) != null) {
					// Each line is trimmed and joined without a separator, so line breaks vanish
					// and an encoded payload wrapped over several lines comes out in one piece.
					strbuilder.append(line.trim());
				}
				// The joined text goes through getBytes, which uses the platform default charset,
				// and is decoded again as UTF-8 below.
				byte[] b = strbuilder.toString().getBytes();
				// 对应于调用webservice之后得到的返回数据
				String result = new String(b, "UTF-8");
				// Worked on <a><return>XYZ</return></a>: indexOf gives 3, plus the tag length 8
				// gives start 11, end is 14, and the payload is XYZ. Only the first return element
				// is used.
				int start = result.indexOf("<return>") + "<return>".length();
				int end = result.indexOf("</return>");
				// end > 0 rejects a reply without a closing return tag, and end > start rejects
				// one that sits before the payload start.
				if (start > 0 && end > 0 && end > start) {
					// 此处就使得获得的字符串除了包含头和尾之外只包含UTF-8编码形式下的字符串
					String innerResult = result.substring(start, end);
					// 此处对其进行解码
					byte[] bb = StringDecoder.decode(innerResult);
					// 经过Gzip解码转化成byte数组
					ByteArrayInputStream bis = new ByteArrayInputStream(bb);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// The inflated bytes are copied out of bos before the streams are closed.
					GzipUtils.gunzip(bis, bos);
					bb = bos.toByteArray();
					bos.flush();
					bos.close();
					bis.close();
					// 转化成可以进行读取的形式
					result = new String(bb, "UTF-8");

					// Prints the whole decompressed XML to standard output when
					// MyApplication.isRunning is set.
					if (MyApplication.isRunning)
						System.out.println(logTag + "--->解压之后的数据:" + result);

					// 此处使用输入流的形式进行展现
					StringReader reader = new StringReader(result);
					// The XML is handed over as a character stream, so the parser reads characters
					// already decoded here instead of choosing an encoding itself.
					return new InputSource(reader);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same fetch as fetchDecodedSource, but the trimmed body itself is parsed, with no return
	 * extraction, decoding or decompression.
	 */
	private InputSource fetchPlainSource(String url) {
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		HttpURLConnection conn = null;
		int status = 0;// 链接访问是否成功的状态
		try {
			URL urll = new URL(url);
			conn = (HttpURLConnection) urll.openConnection();
			conn.setConnectTimeout(timeoutMillis);
			conn.setReadTimeout(timeoutMillis);

			status = conn.getResponseCode();
			if (MyApplication.isRunning)
				Log.v(logTag + "---->链接访问状态", status + "");
			if (status == HttpURLConnection.HTTP_OK) {// 支持则接收数据
				inputStream = conn.getInputStream();
				inputStreamReader = new InputStreamReader(inputStream,
						"UTF-8");
				bufferedReader = new BufferedReader(inputStreamReader);
				String line = "";
				StringBuilder strbuilder = new StringBuilder(line);
				while ((line = bufferedReader.readLine()) != null) {
					strbuilder.append(line.trim());
				}
				byte[] b = strbuilder.toString().getBytes();
				// 对应于调用webservice之后得到的返回数据
				String result = new String(b, "UTF-8");
				StringReader reader = new StringReader(result);
				return new InputSource(reader);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 将获得的XML数据转化成登录结果实体
	public Record getLoginResult(String url) {
		// Stays null if parse throws, because the assignment from the handler is then skipped.
		Record resultBean = null;
		InputSource input = fetchDecodedSource(url);
		if (input != null) {
			try {
				// 获得解析器工厂实例
				SAXParserFactory saxParserFactory = SAXParserFactory
						.newInstance();
				SAXParser parser = saxParserFactory.newSAXParser();
				// 通过parser拿到xmlreader对象
				XMLReader reader = parser.getXMLReader();
				LoginResultHandler loginhandler = new LoginResultHandler();
				reader.setContentHandler(loginhandler);
				// Both the fetch above and this parse run on the calling thread; the handler's
				// field is read only after parse returns.
				reader.parse(input);
				resultBean = loginhandler.record;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Fetch failures are logged at error level whatever MyApplication.isRunning says,
			// unlike the progress logs that it gates.
			Log.e(logTag + "---->onGetLoginResultBean", "input == null");
		}

		return resultBean;

	}

	// 将获得的XML数据转化成通知对象
	public LatestNotice getAllNotify(String url) {
		LatestNotice circular = null;
		InputSource input = fetchDecodedSource(url);
		if (input != null) {
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				AllNotifyHandler handler = new AllNotifyHandler();
				xr.setContentHandler(handler);
				xr.parse(input);
				circular = handler.result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(logTag + "---->onGetAllNotify", "input == null");
		}

		return circular;
	}

	public Settings getTimePush(String url) {
		// Unlike the other getters, the Settings exists before any fetch and is handed to the
		// handler, so this method never returns null. On failure the caller gets an object the
		// handler has not filled, or has only partly filled.
		Settings timePush = new Settings();
		// This getter alone uses fetchPlainSource, so its reply is parsed as sent.
		InputSource input = fetchPlainSource(url);
		if (input != null) {
			try {
				// 获得解析器工厂实例
				SAXParserFactory spf = SAXParserFactory.newInstance();
				// 获得具体的SAX解析器
				SAXParser sp = spf.newSAXParser();
				// 获得解析器
				XMLReader xr = sp.getXMLReader();
				ResultHolderHandler handler = new ResultHolderHandler(timePush);
				xr.setContentHandler(handler);
				xr.parse(input);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(logTag + "---->onGetT", "input == null");
		}

		return timePush;

	}

	public Bulletin getPersonLetter(String url) {
		Bulletin circular = null;
		InputSource input = fetchDecodedSource(url);
		if (input != null) {
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				PersonLetterHandler handler = new PersonLetterHandler();
				xr.setContentHandler(handler);
				xr.parse(input);
				circular = handler.bulletin;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(logTag + "---->onGetPersonLetter", "input == null");
		}

		return circular;
	}

	public Summary getPersonDetailLetter(String url) {
		Summary summary = null;
		InputSource input = fetchDecodedSource(url);
		if (input != null) {
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				PersonDetailLetterHandler handler = new PersonDetailLetterHandler();
				xr.setContentHandler(handler);
				xr.parse(input);
				summary = handler.summary;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(logTag + "---->onGetPersonDetailLetter", "input == null");
		}
		return summary;
	}

	public Entity getXmlBaseReturn(String url) {
		Entity xmlBaseReturn = null;
		InputSource input = fetchDecodedSource(url);
		if (input != null) {
			try {
				// 获得解析器工厂实例
				SAXParserFactory saxParserFactory = SAXParserFactory
						.newInstance();
				SAXParser parser = saxParserFactory.newSAXParser();
				// 通过parser拿到xmlreader对象
				XMLReader reader = parser.getXMLReader();
				XmlReturnHandler xmlReturnHandler = new XmlReturnHandler();
				reader.setContentHandler(xmlReturnHandler);
				reader.parse(input);
				// May still be null when parse succeeds, because XmlReturnHandler creates its
				// Entity only on a return element.
				xmlBaseReturn = xmlReturnHandler.result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(logTag + "---->getXmlBaseReturn", "input == null");
		}
		return xmlBaseReturn;
	}

	public Group getHomeWorkDetail(String url) {
		Group homeWorkDetail = null;
		InputSource input = fetchDecodedSource(url);
		if (input != null) {
			try {
				// 获得解析器工厂实例
				SAXParserFactory saxParserFactory = SAXParserFactory
						.newInstance();
				SAXParser parser = saxParserFactory.newSAXParser();
				// 通过parser拿到xmlreader对象
				XMLReader reader = parser.getXMLReader();
				GetHomeWorkHandler getHomeWorkHandler = new GetHomeWorkHandler();
				reader.setContentHandler(getHomeWorkHandler);
				reader.parse(input);
				homeWorkDetail = getHomeWorkHandler.result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(logTag + "---->getHomeWorkDetail", "input == null");
		}
		return homeWorkDetail;
	}

	// 判断更新版本的接口
	public Grade getCompareVersionResult(String url) {
		// Null here means the fetch or parse failed, or the handler left its result unset.
		Grade version = null;
		InputSource input = fetchDecodedSource(url);
		if (input != null) {
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				CompareVersionHandler handler = new CompareVersionHandler();
				xr.setContentHandler(handler);
				xr.parse(input);
				version = handler.result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(logTag + "---->getCompareVersionResult", "input == null");
		}
		return version;
	}

	// 获得服务端对应的IP和端口号的接口
	public Message2 getSeverIPResult(String url) {
		Message2 severIP = null;
		InputSource input = fetchDecodedSource(url);
		if (input != null) {
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				ServerIpHandler handler = new ServerIpHandler();
				xr.setContentHandler(handler);
				xr.parse(input);
				// Null when the decoded XML has no return element; otherwise ipAddr and port hold
				// the text of IPAddr and Port as strings.
				severIP = handler.result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(logTag + "---->getSeverIPResult", "input == null");
		}

		return severIP;
	}

	// 获得验证码的接口
	public Tag getVerificationCodeResult(String url) {
		Tag verificationCode = null;
		InputSource input = fetchDecodedSource(url);
		if (input != null) {
			try {
				// 获得解析器工厂实例
				SAXParserFactory saxParserFactory = SAXParserFactory
						.newInstance();
				SAXParser parser = saxParserFactory.newSAXParser();
				// 通过parser拿到xmlreader对象
				XMLReader reader = parser.getXMLReader();
				VerificationCodeHandler verificationCodeHandler = new VerificationCodeHandler();
				reader.setContentHandler(verificationCodeHandler);
				reader.parse(input);
				// verificationCode is filled from the VerificationCode element; the Tag stays null
				// without a return element.
				verificationCode = verificationCodeHandler.result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(logTag + "---->getVerificationCodeResult", "input == null");
		}
		return verificationCode;
	}

	public Folder getDoingNowResult(String url) {
		Folder doingNow = null;
		InputSource input = fetchDecodedSource(url);
		if (input != null) {
			try {
				// 获得解析器工厂实例
				SAXParserFactory saxParserFactory = SAXParserFactory
						.newInstance();
				SAXParser parser = saxParserFactory.newSAXParser();
				// 通过parser拿到xmlreader对象
				XMLReader reader = parser.getXMLReader();
				DoingNowHandler doingNowHandler = new DoingNowHandler();
				reader.setContentHandler(doingNowHandler);
				reader.parse(input);
				doingNow = doingNowHandler.result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(logTag + "---->getDoingNowResult", "input == null");
		}
		return doingNow;
	}

	// 获得所有的联系人
	public Roster getAllContactorsResult(String url) {
		Roster allContactors = null;
		InputSource input = fetchDecodedSource(url);
		if (input != null) {
			try {
				// 获得解析器工厂实例
				SAXParserFactory saxParserFactory = SAXParserFactory
						.newInstance();
				SAXParser parser = saxParserFactory.newSAXParser();
				// 通过parser拿到xmlreader对象
				XMLReader reader = parser.getXMLReader();
				GetContactorsHandler getContactorsHandler = new GetContactorsHandler();
				reader.setContentHandler(getContactorsHandler);
				reader.parse(input);
				allContactors = getContactorsHandler.result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(logTag + "---->getAllContactorsResult", "input == null");
		}
		return allContactors;
	}

	// 获得全部的最近联系人
	public Page getRecentlyContactResult(String url) {
		Page recentlyContacts = null;
		InputSource input = fetchDecodedSource(url);
		if (input != null) {
			try {
				// 获得解析器工厂实例
				SAXParserFactory saxParserFactory = SAXParserFactory
						.newInstance();
				SAXParser parser = saxParserFactory.newSAXParser();
				// 通过parser拿到xmlreader对象
				XMLReader reader = parser.getXMLReader();
				RecentContactHandler recentContactHandler = new RecentContactHandler();
				reader.setContentHandler(recentContactHandler);
				reader.parse(input);
				// This handler exposes its output as page rather than result.
				recentlyContacts = recentContactHandler.page;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(logTag + "---->getRecentlyContactResult", "input == null");
		}
		return recentlyContacts;
	}
}

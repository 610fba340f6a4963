/*
 * Turns a server address reply into a Message2 during a SAX parse: a return element creates the
 * result, and text inside Code, ErrorMsg, IPAddr and Port fills code, errorMsg, ipAddr and port.
 * The callbacks share currentTag and textBuffer, and both are reset at every start and end tag.
 * Callers read result once parse returns.
 */
package com.welsatro.pocketschool.patriarch.parser;

import android.util.Log;

import com.welsatro.pocketschool.patriarch.model.Message2;
import com.welsatro.pocketschool.patriarch.ui.MyApplication;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class ServerIpHandler extends DefaultHandler {
	/**
	 * tags[0] only triggers creation of result; tags[1] to tags[4] choose the field that
	 * characters writes.
	 */
	private String[] tags = { "return", "Code", "ErrorMsg", "IPAddr", "Port" };
	private String currentTag = null;// 当前标签
	public Message2 result = null;
	StringBuffer textBuffer = new StringBuffer();

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// 节点之间的空白字符不属于任何标签
		if (currentTag == null || result == null) {
			return;
		}
		// One text body can arrive in several calls, so chunks accumulate and the field is
		// rewritten each time. For example, Port 8080 delivered as 80 and then 80 leaves port at
		// 80, then at 8080.
		textBuffer.append(new String(ch, start, length));
		if (currentTag.equals(tags[1])) {
			// Code text that is not a decimal integer makes Integer.valueOf throw
			// NumberFormatException, which stops the parse.
			result.code = Integer.valueOf(textBuffer.toString());
		} else if (currentTag.equals(tags[2])) {
			result.errorMsg = textBuffer.toString();
		} else if (currentTag.equals(tags[3])) {
			result.ipAddr = textBuffer.toString();
		} else if (currentTag.equals(tags[4])) {
			result.port = textBuffer.toString();
		}

	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		if (MyApplication.isRunning)
			Log.e("SeverIpHandler解析", "**********解析结束 ******************");
		/**************** 释放资源 *************************************/
		tags = null;
		currentTag = null;
		if (textBuffer != null) {
			textBuffer.delete(0, textBuffer.length());
			textBuffer = null;
		}

	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		textBuffer.delete(0, textBuffer.length());
		currentTag = null;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		if (MyApplication.isRunning)
			Log.e("SeverIpHandler解析", "**********解析开始******************");
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		currentTag = localName;
		textBuffer.delete(0, textBuffer.length());
		if (currentTag.equals(tags[0])) {
			result = new Message2();
		}
	}

}

/*
 * Reads a version-check reply into a Grade. The return element creates result, and characters
 * copies Code, ErrorMsg, UpdateCode, UpdateMsg and UpdateUrl into it while their element is open.
 * endElement clears the buffer and the current tag, so only text inside an open element is kept.
 * endDocument nulls the buffer and the tag table, so an instance serves a single parse.
 */
package com.welsatro.pocketschool.patriarch.parser;

import android.util.Log;

import com.welsatro.pocketschool.patriarch.model.Grade;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** 更新升级 xml 解析 */
public final class CompareVersionHandler extends DefaultHandler {
	/**
	 * Null until the return element starts; the caller reads it once parsing ends.
	 */
	public Grade result;
	// 服务器端需要XML解析的字段
	private String[] tags = { "Code", "ErrorMsg", "UpdateCode", "UpdateMsg",
			"UpdateUrl" };

	private String rootTag = "return";
	StringBuffer buffer = new StringBuffer();
	private String currentTag = null;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Text may arrive in several chunks, so it is appended and the field is reassigned from
		// the whole buffer. For example, "1" then "5" leaves updateCode at 15.
		if (currentTag != null && length > 0) {
			buffer.append(new String(ch, start, length));
			if (currentTag.equals(tags[0])) {
				// Code and UpdateCode must hold digits, or Integer.valueOf throws
				// NumberFormatException out of the handler.
				result.code = Integer.valueOf(buffer.toString());
			} else if (currentTag.equals(tags[1])) {
				result.errorMsg = buffer.toString();
			} else if (currentTag.equals(tags[2])) {
				result.updateCode = Integer.valueOf(buffer.toString());
			} else if (currentTag.equals(tags[3])) {
				result.updateMsg = buffer.toString();
			} else if (currentTag.equals(tags[4])) {
				result.updateUrl = buffer.toString();
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		if (com.welsatro.pocketschool.patriarch.ui.MyApplication.isRunning)
			Log.e("CompareVersionHander解析", "**********解析结束 ******************");
		this.rootTag = null;
		this.tags = null;
		// After this, another parse on the same instance would fail at its first buffer access.
		this.buffer = null;
		this.currentTag = null;
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// currentTag is reset here, so whitespace after an end tag belongs to no field.
		buffer.delete(0, buffer.length());// 清空缓冲区
		currentTag = null;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		if (com.welsatro.pocketschool.patriarch.ui.MyApplication.isRunning)
			Log.e("CompareVersionHander解析", "**********解析开始******************");
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		currentTag = localName;
		// Drops text collected for the parent element before this child opened.
		buffer.delete(0, buffer.length());
		// Fields are written into result, so return must precede every field element.
		if (localName.equals(rootTag)) // 是否为根节点
		{
			result = new Grade();
		}
	}
}

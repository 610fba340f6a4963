/*
 * Reads the common reply shape, a return element holding Code and ErrorMsg, into an Entity for
 * calls that need only the status. Element names and text meet through currentTag and textBuffer.
 * The start tag sets the name and empties the buffer, text chunks build up and overwrite the
 * matching field, and the end tag resets both.
 */
package com.welsatro.pocketschool.patriarch.parser;

import android.util.Log;

import com.welsatro.pocketschool.patriarch.model.Entity;
import com.welsatro.pocketschool.patriarch.ui.MyApplication;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 用于解析返回编码(Code)以及错误提示(ErrorMsg)的数据，对应的实体即是
 * 
 * @see Entity
 */

public final class XmlReturnHandler extends DefaultHandler {
	/**
	 * The root is kept apart from tags, so tags[0] and tags[1] map straight to code and errorMsg.
	 */
	private final String rootTag = "return";
	private String[] tags = { "Code", "ErrorMsg" };
	private String currentTag = null;
	public Entity result = null;
	StringBuffer textBuffer = new StringBuffer();

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Both checks must pass: currentTag is null between elements and result is null until the
		// root opens, so stray text never reaches a field.
		if (currentTag != null && result != null) {
			textBuffer.append(new String(ch, start, length));
			if (currentTag.equals(tags[0])) {
				// Accumulated text is reparsed at each chunk, so a Code of 12 delivered as 1 then
				// 2 sets code to 1 and then to 12; non-numeric text throws NumberFormatException.
				result.code = Integer.valueOf(textBuffer.toString());
			} else if (currentTag.equals(tags[1])) {
				result.errorMsg = textBuffer.toString();
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		if (MyApplication.isRunning)
			Log.e("XmlReturnHandler解析", "**********解析结束 ******************");

		/** ************* 释放资源 ************************************* */

		tags = null;
		currentTag = null;
		textBuffer = null;
		if (textBuffer != null) {
			textBuffer.delete(0, textBuffer.length());
			textBuffer = null;
		}

	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// 每个节点结束的时候就把对应的textBuffer清空
		textBuffer.delete(0, textBuffer.length());
		currentTag = null;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		if (MyApplication.isRunning)
			Log.e("XmlReturnHandler解析", "**********解析开始******************");
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		currentTag = localName;
		textBuffer.delete(0, textBuffer.length());
		if (currentTag.equals(rootTag)) {
			// A second return element would replace result with a fresh Entity, dropping values
			// read from the first.
			result = new Entity();
		}
	}
}

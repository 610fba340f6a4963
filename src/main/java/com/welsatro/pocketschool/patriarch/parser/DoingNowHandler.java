/*
 * Parses a reply listing in-progress course entries into a Folder. The return element creates
 * result, Infos gives it an empty list, and each Item creates a Profile. characters fills that
 * Profile from SendTime, Week and Content, and endElement appends it when Item closes. Code and
 * ErrorMsg go straight onto result. The tag table and buffer are discarded at endDocument, so each
 * instance handles one document.
 */
package com.welsatro.pocketschool.patriarch.parser;

import android.util.Log;

import com.welsatro.pocketschool.patriarch.model.Folder;
import com.welsatro.pocketschool.patriarch.model.Profile;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** 获取正在进行的课程 */
public final class DoingNowHandler extends DefaultHandler {
	// 解析的TAG值
	private String[] tags = { "return", "Code", "ErrorMsg", "Infos", "Item",
			"SendTime", "Week", "Content" };
	private String currentTag = null;
	/**
	 * Null until the return element starts; read by the caller after parsing.
	 */
	public Folder result = null;
	StringBuffer buffer = new StringBuffer();
	/**
	 * The Profile under construction; replaced at each Item start.
	 */
	Profile item = null;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Text between elements, after currentTag was reset, is ignored.
		if (currentTag != null && length != 0) {
			// Chunks of one text node accumulate, and the matching field is reset from the full
			// buffer on each chunk, so the final chunk leaves the whole value.
			buffer.append(new String(ch, start, length));
			if (currentTag.equals(tags[1])) {
				result.code = Integer.valueOf(buffer.toString());
			} else if (currentTag.equals(tags[2])) {
				result.errorMsg = buffer.toString();
			} else if (currentTag.equals(tags[5])) {
				item.sendTime = buffer.toString();
			} else if (currentTag.equals(tags[6])) {
				// Week must be an integer; other text makes Integer.valueOf throw
				// NumberFormatException.
				item.week = Integer.valueOf(buffer.toString());
			} else if (currentTag.equals(tags[7])) {
				item.content = buffer.toString();
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		if (com.welsatro.pocketschool.patriarch.ui.MyApplication.isRunning)
			Log.e("DoingNowHandler解析", "**********解析结束******************");
		tags = null;
		currentTag = null;
		this.item = null;
		// The null check lets a repeated endDocument call pass without touching a discarded
		// buffer.
		if (buffer != null) {
			buffer.delete(0, buffer.length());
			buffer = null;
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// Items are appended when Item closes, so result.items must already exist, which requires
		// an Infos element before any Item.
		if (localName.equals(tags[4]))
			result.items.add(item);
		buffer.delete(0, buffer.length());// 清空缓冲区
		currentTag = null;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		if (com.welsatro.pocketschool.patriarch.ui.MyApplication.isRunning)
			Log.e("DoingNowHandler解析", "**********解析开始******************");
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		currentTag = localName;
		buffer.delete(0, buffer.length());
		// Here the root tag sits at tags[0], so the field tags start at index 1.
		if (currentTag.equals(tags[0])) {
			result = new Folder();
		} else if (currentTag.equals(tags[3])) {
			result.items = new LinkedList<Profile>();
		} else if (currentTag.equals(tags[4])) {
			item = new Profile();
		}
	}
}

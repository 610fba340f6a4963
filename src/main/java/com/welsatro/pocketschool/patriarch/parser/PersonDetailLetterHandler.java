/*
 * Builds a Summary from a letter-list XML response. The root creates the Summary, MyLetter creates
 * its NotifGroup, MyLetterList creates the group's item list and each Letter creates a
 * NotificationItem. Text of the current tag fills summary, group or item fields as it arrives,
 * while Content is taken trimmed only when its element ends. A finished Letter joins the list only
 * if it has non-empty content, and it goes to the front, so the list ends in reverse document
 * order.
 */
package com.welsatro.pocketschool.patriarch.parser;

import android.util.Log;

import com.welsatro.pocketschool.patriarch.model.NotifGroup;
import com.welsatro.pocketschool.patriarch.model.NotificationItem;
import com.welsatro.pocketschool.patriarch.model.Summary;
import com.welsatro.pocketschool.patriarch.ui.MyApplication;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class PersonDetailLetterHandler extends DefaultHandler {

	/**
	 * Fields are chosen by index into this array; Letter (5) and Content (8) are handled in
	 * endElement, not in characters.
	 */
	private String[] tags = { "Code", "ErrorMsg", "MyLetter", "Count",
			"MyLetterList", "Letter", "Id", "Title", "Content", "FromUser",
			"SendDateTime", "Status", "IsSender" };
	private String rootTag = "return";

	public Summary summary;
	private String currentTag = null;
	NotificationItem item;

	StringBuffer buffer = new StringBuffer();

	@Override
	public final void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (currentTag != null && length > 0) {
			// Text for one element can arrive in several chunks, so the buffer keeps everything
			// since the last tag and each field is reassigned from the whole of it on every
			// chunk.
			buffer.append(new String(ch, start, length));
			if (currentTag.equals(tags[0])) {
				summary.code = Integer.valueOf(buffer.toString());
			} else if (currentTag.equals(tags[1])) {
				summary.errorMsg = buffer.toString();
			} else if (currentTag.equals(tags[3])) {
				// Count goes into summary.group, so MyLetter has to open before it; otherwise
				// group is still null.
				summary.group.count = Integer.valueOf(buffer.toString());
			} else if (currentTag.equals(tags[6])) {
				item.id = Integer.valueOf(buffer.toString());
			} else if (currentTag.equals(tags[7])) {
				item.title = buffer.toString();
			} else if (currentTag.equals(tags[9])) {
				item.fromUser = buffer.toString();
			} else if (currentTag.equals(tags[10])) {
				item.sendTime = buffer.toString();
			} else if (currentTag.equals(tags[11])) {
				item.status = Integer.valueOf(buffer.toString());
			} else if (currentTag.equals(tags[12])) {
				item.isSender = Integer.valueOf(buffer.toString());
			}
		}
	}

	@Override
	public final void endDocument() throws SAXException {
		super.endDocument();
		if(MyApplication.isRunning){Log.e("GetPersonDetailLettersHandler解析", "**********解析结束 ******************");}
		// summary is left for the caller; with buffer and tags nulled, this instance cannot parse
		// another document.
		rootTag = null;
		tags = null;
		item = null;
		buffer = null;
	}

	@Override
	public final void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equals(tags[5])) {
			if (item != null) {
				// Letters whose trimmed content is missing or empty are dropped. For example,
				// letters A, B and C in document order leave the list as C, B, A.
				if (item.content != null
						&& item.content.length() > 0) {
					if(MyApplication.isRunning){Log.e("GetPersonDetailLettersHandler", "notify.content="
							+ item.content);}
					summary.group.items.addFirst(item);
				}
			}
		} else if (localName.equals(tags[8])) {
			// Content is read at its end rather than in characters, so all its chunks are joined
			// first and trimmed once.
			item.content = buffer.toString().trim();
		}
		// Resetting after every close stops whitespace between sibling elements from reaching the
		// next field.
		buffer.delete(0, buffer.length());
		currentTag = null;

	}

	@Override
	public final void startDocument() throws SAXException {
		super.startDocument();
		if(MyApplication.isRunning){Log.e("GetPersonDetailLettersHandler解析", "**********解析开始******************");}
	}

	@Override
	public final void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		currentTag = localName;
		buffer.delete(0, buffer.length());
		if (localName.equals(rootTag)) {
			summary = new Summary();
		} else if (localName.equals(tags[2])) {
			summary.group = new NotifGroup();
		} else if (localName.equals(tags[4])) {
			summary.group.items = new LinkedList<NotificationItem>();
		} else if (localName.equals(tags[5])) {
			item = new NotificationItem();
		}
	}
}

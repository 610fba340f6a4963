/*
 * Turns a class letter XML response into a Bulletin that holds Contact entries, each with its own
 * list of NotificationItem letters. startElement opens the Bulletin at the root, its list at
 * ClassNotifyList, a Contact at each Item, that contact's message list at LetterList and a
 * NotificationItem at each Letter. characters fills the field for the current tag, and Content is
 * trimmed and stored when it ends. endElement appends each finished Letter to its contact and each
 * finished Item to the bulletin.
 */
package com.welsatro.pocketschool.patriarch.parser;

import android.util.Log;

import com.welsatro.pocketschool.patriarch.model.Bulletin;
import com.welsatro.pocketschool.patriarch.model.Contact;
import com.welsatro.pocketschool.patriarch.model.NotificationItem;
import com.welsatro.pocketschool.patriarch.ui.MyApplication;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class PersonLetterHandler extends DefaultHandler {

	public Bulletin bulletin;
	private String currentTag = null;
	/**
	 * Indexes into this array decide which field each tag sets; indexes 2, 8, 9 and 12 are handled
	 * only in startElement and endElement.
	 */
	private String[] tags = { "Code", "ErrorMsg", "ClassNotifyList", "Account",
			"CustomerName", "RoleName", "CourseName", "Count", "LetterList",
			"Letter", "Id", "Title", "Content", "FromUser", "SendDateTime",
			"IsOnline", "SenderPhone" };
	StringBuffer buffer = new StringBuffer();
	private String rootTag = "return";
	/**
	 * Item marks one contact; it is kept outside tags and compared directly.
	 */
	private String itemTag = "Item";
	NotificationItem item;
	Contact contact;

	@Override
	public final void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (currentTag != null && length > 0) {

			// The buffer gathers every chunk since the last tag, and each field is set again
			// from the whole text, so split text still ends whole.
			buffer.append(new String(ch, start, length));

			if (currentTag.equals(tags[0])) {
				bulletin.code = Integer.valueOf(buffer.toString());
			} else if (currentTag.equals(tags[1])) {
				bulletin.errorMsg = buffer.toString();
			} else if (currentTag.equals(tags[3])) {
				contact.account = buffer.toString();
			} else if (currentTag.equals(tags[4])) {
				contact.name = buffer.toString();
			} else if (currentTag.equals(tags[5])) {
				contact.roleName = buffer.toString();
			} else if (currentTag.equals(tags[6])) {
				contact.courseName = buffer.toString();
			} else if (currentTag.equals(tags[7])) {
				// Count is parsed from the whole buffer, so "4" and "2" arriving as two chunks
				// leave count 42. Non-numeric text throws NumberFormatException.
				contact.count = Integer.valueOf(buffer.toString());
			} else if (currentTag.equals(tags[10])) {
				item.id = Integer.valueOf(buffer.toString());
			} else if (currentTag.equals(tags[11])) {
				item.title = buffer.toString();
			} else if (currentTag.equals(tags[13])) {
				item.fromUser = buffer.toString();
			} else if (currentTag.equals(tags[14])) {
				item.sendTime = buffer.toString();
			} else if (currentTag.equals(tags[15])) {
				contact.online = Integer.valueOf(buffer.toString());
			} else if (currentTag.equals(tags[16])) {
				contact.phone = buffer.toString();
			}
		}
	}

	@Override
	public final void endDocument() throws SAXException {
		super.endDocument();
		if(MyApplication.isRunning){Log.e("GetPersonLittersHandler解析", "**********解析结束 ******************");}
		// bulletin stays for the caller; the nulled buffer means this instance parses one document
		// only.
		itemTag = null;
		rootTag = null;
		tags = null;
		contact = null;
		item = null;
		buffer = null;
	}

	@Override
	public final void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equals(itemTag)) {
			// A contact is added when its Item closes, after its fields are filled, and this needs
			// ClassNotifyList to have created bulletin.items.
			bulletin.items.add(contact);
		} else if (localName.equals(tags[9])) {
			if (item != null) {
				// Letters with missing or empty trimmed content are left out of the contact's
				// messages.
				if (item.content != null && item.content.length() > 0) {
					contact.messages.add(item);
				}
			}
		} else if (localName.equals(tags[12])) {
			// Taking Content at its end lets every chunk join before the trim.
			item.content = buffer.toString().trim();
		}
		// Clearing the buffer and tag after each close keeps whitespace between elements out of
		// the next field.
		buffer.delete(0, buffer.length());
		currentTag = null;

	}

	@Override
	public final void startDocument() throws SAXException {
		super.startDocument();
		if(MyApplication.isRunning){Log.e("GetPersonLittersHandler解析", "**********解析开始******************");}
	}

	@Override
	public final void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		currentTag = localName;
		buffer.delete(0, buffer.length());
		if (localName.equals(rootTag)) {
			bulletin = new Bulletin();
		} else if (localName.equals(tags[2])) {
			bulletin.items = new LinkedList<Contact>();
		} else if (localName.equals(this.itemTag)) {
			contact = new Contact();
		} else if (localName.equals(tags[8])) {
			contact.messages = new LinkedList<NotificationItem>();
		} else if (localName.equals(tags[9])) {
			item = new NotificationItem();
		}

	}

}

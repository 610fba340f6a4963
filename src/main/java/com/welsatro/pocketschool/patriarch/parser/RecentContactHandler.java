/*
 * Reads a recent-contacts XML response into a Page that holds a list of Contact entries. The root
 * creates the Page, ItemList creates its list, each Item creates a Contact, and each NewMsg
 * creates both a fresh message list and a NotificationItem on that contact. characters copies the
 * current tag's text into the page, contact or item field. endElement stores Content untrimmed,
 * adds the item to the contact's messages when NewMsg closes, and adds the contact to the page
 * when Item closes.
 */
package com.welsatro.pocketschool.patriarch.parser;

import android.util.Log;

import com.welsatro.pocketschool.patriarch.model.Contact;
import com.welsatro.pocketschool.patriarch.model.NotificationItem;
import com.welsatro.pocketschool.patriarch.model.Page;
import com.welsatro.pocketschool.patriarch.ui.MyApplication;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class RecentContactHandler extends DefaultHandler {

	/**
	 * Fields are picked by index; ItemList (2), NewMsg (11) and Content (13) are handled in the
	 * element callbacks instead of in characters.
	 */
	private String[] tags = { "Code", "ErrorMsg", "ItemList", "Count", "Name",
			"Account", "Phone", "RoleName", "CourseName", "IsOnline",
			"Word", "NewMsg", "Fid", "Content", "MsgTime", "MsgTotalCount",
			"ItemCount", "Sex" };

	private String rootTag = "return";
	private String itemTag = "Item";
	private String currentTag = null;
	public Page page;
	Contact contact;
	NotificationItem item;
	StringBuffer buffer = new StringBuffer();

	@Override
	public final void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// text between elements arrives after currentTag was reset
		if (currentTag != null && length > 0) {
			buffer.append(new String(ch, start, length));
			if (currentTag.equals(tags[0])) {
				// Numeric tags parse the whole buffer on each chunk, so chunks "1" and "5" leave
				// 15; non-numeric text throws NumberFormatException out of the parse.
				page.code = Integer.valueOf(buffer.toString());
			} else if (currentTag.equals(tags[1])) {
				page.errorMsg = buffer.toString();
			} else if (currentTag.equals(tags[3])) {
				contact.count = Integer.valueOf(buffer.toString());
			} else if (currentTag.equals(tags[4])) {
				contact.name = buffer.toString();
			} else if (currentTag.equals(tags[5])) {
				contact.account = buffer.toString();
			}else if (currentTag.equals(tags[6])) {
				contact.phone = buffer.toString();
			} else if (currentTag.equals(tags[7])) {
				contact.roleName = buffer.toString();
			} else if (currentTag.equals(tags[8])) {
				contact.courseName = buffer.toString();
			} else if (currentTag.equals(tags[9])) {
				contact.online = Integer.valueOf(buffer.toString());
			} else if (currentTag.equals(tags[10])) {
				contact.word = buffer.toString();
			} else if (currentTag.equals(tags[12])) {
				// Fid and MsgTime fill the item opened by the latest NewMsg; before any NewMsg,
				// item is null.
				item.id = Integer.valueOf(buffer.toString());
			} else if (currentTag.equals(tags[14])) {
				item.sendTime = buffer.toString();
			} else if (currentTag.equals(tags[15])) {
				page.msgTotalCount = Integer.valueOf(buffer.toString());
			} else if (currentTag.equals(tags[16])) {
				page.itemCount = Integer.valueOf(buffer.toString());
			} else if (currentTag.equals(tags[17])) {
				contact.sex = Integer.valueOf(buffer.toString());
			}
		}
	}

	@Override
	public final void endDocument() throws SAXException {
		super.endDocument();
		if(MyApplication.isRunning){Log.e("RecentlyContactHandler解析", "**********解析结束 ******************");}
		// page stays for the caller; the rest of the state is dropped and buffer is nulled, so
		// this instance cannot parse again.
		currentTag = null;
		itemTag = null;
		rootTag = null;
		contact = null;
		item = null;
		tags = null;
		buffer.delete(0, buffer.length());
		buffer = null;
	}

	@Override
	public final void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		if (localName.equals(itemTag)) {
			page.items.add(contact);
		} else if (localName.equals(tags[11])) {
			// The item joins the contact's messages when NewMsg closes, after its Fid, Content and
			// MsgTime are set.
			contact.messages.add(item);
		} else if (localName.equals(tags[13])) {
			// Content is stored as gathered, without trimming, so surrounding whitespace stays.
			item.content = buffer.toString();
		}
		currentTag = null;
		buffer.delete(0, buffer.length());
	}

	@Override
	public final void startDocument() throws SAXException {
		super.startDocument();
		if(MyApplication.isRunning){Log.e("RecentlyContactHandler解析", "**********解析开始******************");}
	}

	@Override
	public final void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		currentTag = localName;
		buffer.delete(0, buffer.length());

		if (localName.equals(rootTag)) {
			page = new Page();
		}

		else if (localName.equals(itemTag)) {
			contact = new Contact();
		}

		else if (localName.equals(tags[11])) {
			// The list and the item are created together here, so each NewMsg begins with an empty
			// message list.
			contact.messages = new LinkedList<NotificationItem>();
			item = new NotificationItem();
		}

		else if (localName.equals(tags[2])) {
			page.items = new LinkedList<Contact>();
		}

	}
}

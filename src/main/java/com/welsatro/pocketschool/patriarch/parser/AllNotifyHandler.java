/*
 * Builds a LatestNotice from a SAX stream of notification lists. startElement creates the result
 * at the return element, a fresh NotifGroup with an empty list at each list element, and a fresh
 * NotificationItem at each Item or TodayCourse element. characters fills the scalar fields of
 * whichever of these objects is current. endElement stores Content, adds finished items to the
 * current group, and hands each finished group to its slot in result. Opening a list replaces
 * notifyGroup, so lists are read as not nesting, and the TodayCourse item is kept only as
 * result.todayCourse and added to no group.
 */
package com.welsatro.pocketschool.patriarch.parser;

import android.util.Log;

import com.welsatro.pocketschool.patriarch.model.LatestNotice;
import com.welsatro.pocketschool.patriarch.model.NotifGroup;
import com.welsatro.pocketschool.patriarch.model.NotificationItem;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class AllNotifyHandler extends DefaultHandler {
	/**
	 * Filled during parsing and read by the caller afterwards; null until a return element has
	 * started.
	 */
	public LatestNotice result;
	NotificationItem notifyItem;
	NotifGroup notifyGroup;
	// 解析的TAG值
	private String[] tags = new String[] { "Code", "ErrorMsg", "NotifyList",
			"SystemNotifyList", "Count", "Fid", "Title", "FromUser", "Content",
			"SendTime", "TypeStatus", "Fisaudit", "ReceiptStatus",
			"SchoolNotifyList", "ClassNotifyList",
			"TeachingInformationNotifyList", "SocialNotifyList", "TodayCourse",
			"EducationNewsNotifyList", "CheckPendingNotifyList" };
	private String rootTag = "return";
	private String itemTag = "Item";
	/**
	 * Local name of the element whose text is being read; null between an end tag and the next
	 * start tag, so text found there is dropped.
	 */
	private String currentTag = null;
	/**
	 * Collects the text of the current element across characters calls; cleared on every start and
	 * end tag.
	 */
	StringBuffer buffer = new StringBuffer();

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// A parser may deliver one text node in several characters calls, so the text is appended
		// and the field below is reassigned from the whole buffer each time. For example, chunks
		// "12" and "3" set 12 and then 123, so the last call leaves the complete value.
		if (currentTag != null && length > 0) {
			buffer.append(new String(ch, start, length));
			if (currentTag.equals(tags[0])) {
				// Numeric tags must hold digits only, since Integer.valueOf throws
				// NumberFormatException on other text and that exception propagates out of the
				// handler.
				result.code = Integer.valueOf(buffer.toString());
			} else if (currentTag.equals(tags[1])) {
				result.errorMsg = buffer.toString();
			} else if (currentTag.equals(tags[4])) {
				// Count goes to the group opened by the most recent list element.
				notifyGroup.count = Integer.valueOf(buffer.toString());
			} else if (currentTag.equals(tags[5])) {
				// Item fields go to notifyItem, the object created by the latest Item or
				// TodayCourse start.
				notifyItem.id = Integer.valueOf(buffer.toString());
			} else if (currentTag.equals(tags[6])) {
				notifyItem.title = buffer.toString();
			} else if (currentTag.equals(tags[7])) {
				notifyItem.fromUser = buffer.toString();
			} else if (currentTag.equals(tags[9])) {
				notifyItem.sendTime = buffer.toString();
			} else if (currentTag.equals(tags[10])) {
				notifyItem.typeStatus = Integer.valueOf(buffer.toString());
			} else if (currentTag.equals(tags[11])) {
				notifyItem.auditStatus = Integer.valueOf(buffer.toString());
			} else if (currentTag.equals(tags[12])) {
				// A ReceiptStatus whose text is "null" is skipped, leaving receiptStatus as
				// NotificationItem starts it.
				String readStatus = buffer.toString();
				if (readStatus != null && !readStatus.equals("null"))
					notifyItem.receiptStatus = Integer.valueOf(readStatus);
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		if (com.welsatro.pocketschool.patriarch.ui.MyApplication.isRunning)
			Log.e("AllNotifyHandler解析", "**********解析结束******************");
		// Every callback indexes tags, so once it is nulled here this instance cannot parse
		// another document.
		tags = null;
		notifyGroup = null;
		this.notifyItem = null;
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (localName != null) {
			// When a list closes, its group goes to a fixed slot: SystemNotifyList to group1,
			// SchoolNotifyList to group2, EducationNewsNotifyList to group3, ClassNotifyList to
			// group4, TeachingInformationNotifyList to group5 and SocialNotifyList to group6.
			if (localName.equals(tags[3])) {
				result.group1 = notifyGroup;
			} else if (localName.equals(tags[13])) {
				result.group2 = notifyGroup;
			} else if (localName.equals(tags[14])) {
				result.group4 = notifyGroup;
			} else if (localName.equals(tags[15])) {
				result.group5 = notifyGroup;

			} else if (localName.equals(tags[16])) {
				result.group6 = notifyGroup;
			} else if (localName.equals(tags[18])) {
				result.group3 = notifyGroup;
			} else if (localName.equals(itemTag)) {
				// Items whose Content is missing or empty are dropped rather than added to the
				// group.
				if (this.notifyItem.content != null && this.notifyItem.content.length() > 0)
					this.notifyGroup.items.add(this.notifyItem);
			} else if (localName.equals(tags[8])) {
				// Content is not handled in characters. It is taken here at its end tag, before
				// the buffer is cleared below, so all chunks are joined and surrounding whitespace
				// is trimmed.
				this.notifyItem.content = buffer.toString().trim();
			} else if (localName.equals(tags[17])) {
				// Since todayCourse is set to this same item, the id check below is always equal and
				// latest is always true.
				result.todayCourse = notifyItem;
				if (this.notifyItem.id == result.todayCourse.id) {
					this.notifyItem.latest = true;
				} else {
					this.notifyItem.latest = false;
				}
			}
		}
		// Cleared only after the branches above have read it, so Content's text is consumed before
		// the reset.
		buffer.delete(0, buffer.length());
		currentTag = null;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		if (com.welsatro.pocketschool.patriarch.ui.MyApplication.isRunning)
			Log.e("AllNotifyHandler解析", "**********解析开始******************");
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		currentTag = localName;
		// Text the parent element collected before this child opened, such as indentation, is
		// discarded here.
		buffer.delete(0, buffer.length());
		// Code and ErrorMsg write into result, so the return element must open before them.
		if (localName.equals((rootTag))) { // 解析根节点
			this.result = new LatestNotice();
		} else if (localName.equals(tags[3]) || localName.equals(tags[13])
				|| localName.equals(tags[14]) || localName.equals(tags[15])
				|| localName.equals(tags[16]) || localName.equals(tags[18])
				|| localName.equals(tags[19])) {
			// Each list element gets a fresh group with an empty LinkedList, which is filled as
			// its Items close.
			this.notifyGroup = new NotifGroup();
			this.notifyGroup.items = new LinkedList<NotificationItem>();
		} else if (localName.equals(itemTag) || localName.equals(tags[17])) {
			// Item and TodayCourse both start a new NotificationItem, which the field tags in
			// characters then fill.
			this.notifyItem = new NotificationItem();
		}
	}
}

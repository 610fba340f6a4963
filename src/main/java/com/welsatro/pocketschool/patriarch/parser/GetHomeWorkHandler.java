/*
 * Parses a homework reply into a Group. The return element creates result, HomeWorkList gives it
 * an empty entries list, and each Detail element starts a NotificationItem. characters copies
 * Code, ErrorMsg and Count onto result and the Detail fields onto the current item. Content is
 * read whole at its end tag. When Detail closes, the item is added to entries only if its content
 * is non-empty.
 */
package com.welsatro.pocketschool.patriarch.parser;

import android.util.Log;

import com.welsatro.pocketschool.patriarch.model.Group;
import com.welsatro.pocketschool.patriarch.model.NotificationItem;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** 获取家庭作业xml解析器 */
public final class GetHomeWorkHandler extends DefaultHandler {
	/**
	 * Null until return starts; read by the caller after parsing.
	 */
	public Group result;
  	/**
  	 * Item for the Detail being read; Name is stored in fromUser and DateTime in sendTime.
  	 */
  	NotificationItem item;
	// 解析的TAG值
	private String[] tags = new String[] { "Code", "ErrorMsg", "HomeWork",
			"Count", "HomeWorkList", "Detail", "Name", "Content", "DateTime",
			"Status", "Fid", "TypeStatus", "Fannex" };
	private String rootTag = "return";
	private String currentTag = null;
	StringBuffer buffer = new StringBuffer();

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Chunks of one text node are appended and the field is reassigned from the whole buffer,
		// so the last chunk leaves the complete value.
		if (currentTag != null&&length>0) {
			buffer.append(new String(ch, start, length));
			if (currentTag.equals(tags[0])) {
				result.code = Integer.valueOf(buffer.toString());
			} else if (currentTag.equals(tags[1])) {
				result.errorMsg = buffer.toString();
			} else if (currentTag.equals(tags[3])) {
				// Count is stored in result.count and must be an integer.
				result.count = Integer.valueOf(buffer.toString());
			}else if (currentTag.equals(tags[6])) {//名称
				item.fromUser=buffer.toString();
			}else if (currentTag.equals(tags[8])) {//发送时间
				item.sendTime=buffer.toString();
			}else if (currentTag.equals(tags[9])) {//状态码
				// Status, Fid and TypeStatus must be integers, otherwise Integer.valueOf throws
				// NumberFormatException.
				item.status=Integer.valueOf(buffer.toString());
			}else if (currentTag.equals(tags[10])) {//编号
				item.id=Integer.valueOf(buffer.toString());
			}else if (currentTag.equals(tags[11])) {//类型状态
				item.typeStatus=Integer.valueOf(buffer.toString());
			}else if (currentTag.equals(tags[12])) {//附件
				item.annex=buffer.toString();
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		if (com.welsatro.pocketschool.patriarch.ui.MyApplication.isRunning)
			Log.e("GetHomeWorkHandler解析", "**********解析结束 ******************");
		// Only item is dropped; result stays for the caller to read.
		this.item=null;
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// Content is stored, trimmed, at its own end tag before Detail closes, so this check sees
		// it. Entries with missing or empty content are skipped, and result.entries must exist,
		// which needs HomeWorkList to open first.
		if (localName.equals(tags[5])) {
			if (item.content != null && item.content.length() > 0)
				result.entries.add(item);
		} else if (localName.equals(tags[7]))
			item.content = buffer.toString().trim();
		buffer.delete(0, buffer.length());// 清空缓存区
		currentTag = null;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		if (com.welsatro.pocketschool.patriarch.ui.MyApplication.isRunning) 
			Log.e("GetHomeWorkHandler解析", "**********解析开始******************");
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		currentTag = localName;
		// Text gathered for the parent before this child opened is discarded.
		buffer.delete(0, buffer.length());
		if (localName.equals(rootTag))// 是否为根节点
		{
			result = new Group();
		} else if (localName.equals(tags[4])) {
			result.entries = new LinkedList<NotificationItem>();
		} else if (localName.equals(tags[5])) {
			item = new NotificationItem();
		}

	}
}

/*
 * Builds a contact book (Roster) from XML grouped by class. The return element creates result,
 * ClassInfoList gives it an empty class list, each ItemList starts a Bulletin with its own contact
 * list, and each Item starts a Contact. characters copies the class name and the contact fields
 * into whichever object is current. endElement adds the Contact to its class when Item closes, and
 * adds the class to the roster when ItemList closes. Since classInfo and contactor are shared
 * fields, each Item belongs to the most recently opened ItemList.
 */
package com.welsatro.pocketschool.patriarch.parser;

import android.util.Log;

import com.welsatro.pocketschool.patriarch.model.Bulletin;
import com.welsatro.pocketschool.patriarch.model.Contact;
import com.welsatro.pocketschool.patriarch.model.Roster;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** 获取联系人通讯录 */
public final class GetContactorsHandler extends DefaultHandler {
	/**
	 * Null until return starts; read by the caller after parsing.
	 */
	public Roster result;
  	/**
  	 * The class being filled; replaced at each ItemList start.
  	 */
  	Bulletin classInfo;
  	/**
  	 * The contact being filled; replaced at each Item start.
  	 */
  	Contact contactor;
	// 解析的TAG值
  	private String[] tags = new String[] { "Code", "ErrorMsg",
  			"ClassInfoList", "ItemList", "ClassName", "Name", "Account",
  			"Phone", "RoleName", "CourseName", "IsOnline","Word","Sex" };
  	private String rootTag = "return";
  	private String itemTag = "Item";
  	private String currentTag = null;
  	StringBuffer buffer = new StringBuffer();

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Text is accumulated across chunked characters calls and the field is reset from the
		// whole buffer, so the final call leaves the full value.
		if (currentTag != null&&length>0) {
			buffer.append(new String(ch, start, length));
			if (currentTag.equals(tags[0])) {
				result.code = Integer.valueOf(buffer.toString());
			} else if (currentTag.equals(tags[1])) {
				result.errorMsg = buffer.toString();
			}else if (currentTag.equals(tags[4])) {
				// ClassName is written to the open class, so it must appear inside an ItemList.
				classInfo.className=buffer.toString();
			}else if (currentTag.equals(tags[5])) {//名字
				contactor.name=buffer.toString();
			}else if (currentTag.equals(tags[6])) {//账号
				contactor.account=buffer.toString();
			}else if (currentTag.equals(tags[7])) {//电话
				contactor.phone=buffer.toString();
			}else if (currentTag.equals(tags[8])) {//职位
				contactor.roleName=buffer.toString();
			}else if (currentTag.equals(tags[9])) {//科目
				contactor.courseName=buffer.toString();
			}else if (currentTag.equals(tags[10])) {//是否在线
				// IsOnline and Sex must be integers; anything else makes Integer.valueOf throw
				// NumberFormatException.
				contactor.online=Integer.valueOf(buffer.toString());
			}else if (currentTag.equals(tags[11])) {//座右铭
				contactor.word=buffer.toString();
			}else if (currentTag.equals(tags[12])) {//性别
				contactor.sex=Integer.valueOf(buffer.toString());
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		if (com.welsatro.pocketschool.patriarch.ui.MyApplication.isRunning) 
			Log.e("GetContactorsHandler解析", "**********解析结束 ******************");
		// With tags, tag names and buffer nulled, this instance cannot parse another document.
		this.rootTag=null;
		this.itemTag=null;
		this.tags = null;
		if (buffer != null) {
			buffer.delete(0, buffer.length());
			buffer=null;
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// A contact is added when its Item closes, with whatever fields were filled; tags that
		// never appeared leave the Contact's defaults.
		if (localName.equals(itemTag))
			classInfo.items.add(contactor);//将联系人添加到班级中
		else if(localName.equals(tags[3]))
			result.items.add(classInfo);//将一个班级的联系人添加到通讯录
		buffer.delete(0, buffer.length());//清空缓冲区
		currentTag = null;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		if (com.welsatro.pocketschool.patriarch.ui.MyApplication.isRunning) {
			Log.e("GetContactorsHandler解析", "**********解析开始******************");
		}
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		currentTag = localName;
		// Text gathered for the parent before this child opened is discarded.
		buffer.delete(0, buffer.length());
		if (localName.equals(rootTag))     // 是不是根节点
		{
			result = new Roster();	 	// 创建通讯录实例
		} else if (localName.equals(tags[2])) {
			// Classes are added to this list at each ItemList end, so ClassInfoList must open
			// before the first ItemList.
			result.items = new LinkedList<Bulletin>();	//创建班级列表实例
		} else if (localName.equals(tags[3])) {
			classInfo = new Bulletin();	//创建一个班级实例
			// Each class gets its own contact list, filled as its Items close.
			classInfo.items = new LinkedList<Contact>();
		} else if (localName.equals(itemTag)) { 
			contactor= new Contact();	//创建联系人实例
		} 

	}
}

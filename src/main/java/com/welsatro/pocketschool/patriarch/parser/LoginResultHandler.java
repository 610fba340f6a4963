/*
 * Turns a login response XML, read through SAX events, into a Record with a nested CustomerInfo.
 * startElement creates the Record at the root element and the CustomerInfo at its container
 * element, and it remembers the current tag. characters copies the text of that tag into the
 * matching field. endElement attaches the customer to the record and clears the tag and text. Each
 * instance serves one parse, since endDocument drops the working state and keeps only record for
 * the caller.
 */
package com.welsatro.pocketschool.patriarch.parser;

import android.util.Log;

import com.welsatro.pocketschool.patriarch.model.CustomerInfo;
import com.welsatro.pocketschool.patriarch.model.Record;
import com.welsatro.pocketschool.patriarch.ui.MyApplication;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class LoginResultHandler extends DefaultHandler {

	/**
	 * Null until the root element opens, and characters ignores all text while it is null, so
	 * anything before the root is lost.
	 */
	public Record record = null;
	private String currentTag;
	/**
	 * characters and endElement pick fields by position in this array, so reordering its entries
	 * changes which field each tag fills.
	 */
	private String[] tags = { "Code", "ErrorMsg", "CustomerInfo", "Name",
			"Role", "Address", "Sex", "Phone", "SchoolName", "SchoolAddress",
			"SessionId", "Phone", "GradeName", "ClassName", "ClassId",
			"UpdateCode", "UpdateMsg", "UpdateUrl", "Account",
			"HeaderTeacherName" };
	private final String rootTag = "return";
	/**
	 * Created when the CustomerInfo element opens and handed to record when it closes; customer
	 * tags seen before that element find it null.
	 */
	CustomerInfo customer;
	StringBuffer buffer = new StringBuffer();

	@Override
	public final void characters(char[] ch, int start, int length) {
		if (this.currentTag != null && this.record != null) {
			// All text chunks since the last tag gather in the buffer, and the chosen field is
			// set again from the whole text each time.
			this.buffer.append(new String(ch, start, length));
			if (this.currentTag.equals(tags[0])) {
				// Numeric fields parse the whole buffer on each chunk, so chunks "1" then "2" set
				// 1 and then 12. Text that is not an integer makes Integer.valueOf throw
				// NumberFormatException out of the parse.
				this.record.code = Integer.valueOf(this.buffer.toString());
			}

			else if (this.currentTag.equals(tags[1])) {
				this.record.errorMsg = buffer.toString();
			}

			else if (this.currentTag.equals(tags[3])) {
				this.customer.name = buffer.toString();
			}

			else if (this.currentTag.equals(tags[4])) {
				this.customer.role = Integer.valueOf(this.buffer.toString());
			}

			else if (this.currentTag.equals(tags[5])) {
				this.customer.address = buffer.toString();
			}

			else if (this.currentTag.equals(tags[6])) {
				this.customer.sex = buffer.toString();
			}

			else if (currentTag.equals(tags[7])) {
				this.customer.phone = buffer.toString();
			}

			else if (this.currentTag.equals(tags[8])) {
				this.customer.schoolName = buffer.toString();
			}

			else if (this.currentTag.equals(tags[9])) {
				this.customer.schoolAddress = buffer.toString();
			}

			else if (this.currentTag.equals(tags[10])) {
				this.customer.sessionId = buffer.toString();
			} else if (this.currentTag.equals(tags[11])) {
				this.customer.phone = buffer.toString();
			}

			else if (this.currentTag.equals(tags[12])) {
				this.customer.gradeName = buffer.toString();
			} else if (this.currentTag.equals(tags[13])) {
				this.customer.className = buffer.toString();
			} else if (this.currentTag.equals(tags[14])) {
				this.customer.classId = Integer.valueOf(this.buffer.toString());
			} else if (currentTag.equals(tags[15])) {
				record.updateCode = Integer.valueOf(this.buffer.toString());
			} else if (this.currentTag.equals(tags[16])) {
				record.updateMsg = buffer.toString();
			} else if (this.currentTag.equals(tags[17])) {
				record.updateUrl = buffer.toString();
			}else if (this.currentTag.equals(tags[18])) {
				this.customer.account = buffer.toString();
			}else if (this.currentTag.equals(tags[19])) {
				this.customer.headerTeacherName = buffer.toString();
			}
		}
	}

	@Override
	public final void endDocument() throws SAXException {
		super.endDocument();
		if(MyApplication.isRunning){Log.e("LoginResultHandler解析", "**********解析结束******************");}

		// record is kept for the caller, but with buffer and tags nulled, a second parse on this
		// instance would fail in startElement.
		this.tags = null;
		currentTag = null;
		buffer = null;
		customer = null;
	}

	@Override
	public final void endElement(final String uri, final String localName,
			final String qName) {
		// Matching uses localName, so the parser has to report local names, as a namespace-aware
		// SAX parser does.
		if (localName.equals(this.tags[2])) {
			this.record.detail = this.customer;

		}
	// Clearing here keeps whitespace between elements out of the next field, and the null
	// currentTag makes characters skip that text until another element opens.
	this.buffer.delete(0,  this.buffer.length());
	this.currentTag = null;
	}

	@Override
	public final void startDocument(){
		if(MyApplication.isRunning){Log.e("LoginResultHandler解析", "**********解析开始******************");}
	}

	@Override
	public final void startElement(final String uri, final String localName,
			final String qName, final Attributes attributes) {
		// Container tags are remembered too; their text matches no branch in characters and is
		// only buffered.
		this.currentTag = localName;
		this.buffer.delete(0, this.buffer.length());

		if (localName.equals(this.rootTag)) {
			// Each root element starts a fresh Record and replaces any earlier one.
			record = new Record();
		}

		else if (localName.equals(tags[2])) {
			this.customer = new CustomerInfo();
		}

	}
}

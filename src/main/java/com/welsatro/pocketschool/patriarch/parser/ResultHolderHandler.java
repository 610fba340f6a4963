/*
 * Fills a Settings from a SAX stream. The status tags set values on it directly, and each listTime
 * element becomes a Stats whose pid and time text give its category and period. startElement
 * records the tag and opens a new Stats at listTime, and characters converts the text of the
 * current tag. endElement clears the tag and decides whether the finished Stats is kept.
 */
package com.welsatro.pocketschool.patriarch.parser;

import android.util.Log;

import com.welsatro.pocketschool.patriarch.model.Settings;
import com.welsatro.pocketschool.patriarch.model.Stats;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Adds one Stats per listTime element into the list owned by the Settings passed in, and sets
 * status and statusRemark on that Settings.
 */
public final class ResultHolderHandler extends DefaultHandler {

	private Stats stats;
	private Settings settings;
	private String currentTag;
	private List items;

	/**
	 * 构造方法
	 * 
	 * @param settings
	 */
	public ResultHolderHandler(final Settings settings) {
		this.settings = settings;
		// items is fetched once here, so Stats go into whatever list getItems returned at
		// construction.
		this.items = this.settings.getItems();
	}

	/* 開始解析XML存入對象 */
	@Override
	public final void characters(final char[] ch, final int start,
			final int length) throws SAXException {
		super.characters(ch, start, length);
		// Integer.parseInt and Long.parseLong throw NumberFormatException on non-numeric text,
		// which ends the parse.
		final String value = new String(ch, start, length);
		Log.e("xml信息", this.currentTag + "#########" + value);
		if ("stauts".equals(this.currentTag)) {
			this.settings.setStatus(Integer.parseInt(value));
		} else if ("stautsRemark".equals(this.currentTag)) {
			this.settings.setStatusRemark(value);
		} else if ("pid".equals(this.currentTag)) {
			// pid and time write into the Stats opened by the current listTime.
			stats.setCategory(Integer.parseInt(value));
		} else if ("time".equals(this.currentTag)) {
			stats.setPeriod(Long.parseLong(value));
		}
	}

	@Override
	public final void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public final void endElement(final String uri, final String localName,
			final String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// Clearing the tag first means whitespace after a closing tag matches no branch in
		// characters.
		this.currentTag = null;
		if ("listTime".equals(localName)) {
			// Only categories from 1 to 7 are kept; any other pid value drops that entry.
			if(stats.getCategory()==1||stats.getCategory()==2||stats.getCategory()==3||stats.getCategory()==4||stats.getCategory()==5||stats.getCategory()==6||stats.getCategory()==7){
			 items.add(stats);
		}}
	}

	@Override
	public final void startDocument() throws SAXException {
		super.startDocument();
	}

	/* 開始解析XML存入對象 */
	@Override
	public final void startElement(final String uri, final String localName,
			final String qName, final Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		Log.e("startElement标签名是：", localName);

		this.currentTag = localName;

		if ("listTime".equals(this.currentTag)) {
			this.stats = new Stats();
		}
	}
}

/*
 * Checks that the SAX handlers for server replies still fill their results when the XML is
 * indented, so whitespace text sits between the elements. Each test passes a literal reply through
 * the shared parse helper, then asserts on the object the handler built or was given.
 */
package com.welsatro.pocketschool.patriarch.parser;

import static org.junit.Assert.assertEquals;

import com.welsatro.pocketschool.patriarch.model.Contact;
import com.welsatro.pocketschool.patriarch.model.NotificationItem;
import com.welsatro.pocketschool.patriarch.model.Profile;
import com.welsatro.pocketschool.patriarch.model.Settings;
import com.welsatro.pocketschool.patriarch.model.Stats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

/** Replies with whitespace between the elements (indented), parsed as XmlServiceClient parses them. */
@RunWith(RobolectricTestRunner.class)
public class IndentedReplyTest {

	/**
	 * Uses the platform's default SAXParserFactory, which is not namespace-aware. It returns the
	 * same handler with its concrete type, so a test can read the handler's fields without a cast.
	 */
	private static <T extends DefaultHandler> T parse(T handler, String xml) throws Exception {
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(xml)));
		return handler;
	}

	@Test
	public void loginReply() throws Exception {
		// The whitespace between tags must not replace parsed values. Fields nested inside
		// CustomerInfo land under record.detail, and ClassId's text becomes the int 302.
		LoginResultHandler handler = parse(new LoginResultHandler(), "<return>\n  <Code>0</Code>\n  <ErrorMsg>登录成功</ErrorMsg>\n"
				+ "  <CustomerInfo>\n    <Name>张小明家长</Name>\n    <ClassId>302</ClassId>\n  </CustomerInfo>\n</return>\n");
		assertEquals(0, handler.record.code);
		assertEquals("张小明家长", handler.record.detail.name);
		assertEquals(302, handler.record.detail.classId);
	}

	/** The push periods come as plain XML whose lines the client trims, so the spaces sit inside a line. */
	@Test
	public void pushPeriodsReply() throws Exception {
		Settings settings = new Settings();
		// The handler fills the Settings object it is given instead of holding a result itself.
		// Each listTime block becomes one Stats item, here with category 3 and period 60.
		parse(new ResultHolderHandler(settings), "<result> <stauts>1</stauts> <stautsRemark>ok</stautsRemark>"
				+ " <listTime> <pid>3</pid> <time>60</time> </listTime> </result>");
		assertEquals(1, settings.getStatus());
		Stats stats = (Stats) settings.getItems().get(0);
		assertEquals(3, stats.getCategory());
		assertEquals(60, stats.getPeriod());
	}

	@Test
	public void lessonsReply() throws Exception {
		// Each Item inside Infos becomes a Profile entry, and the Week text "3" is read as the int
		// 3.
		DoingNowHandler handler = parse(new DoingNowHandler(), "<return>\n  <Code>0</Code>\n  <Infos>\n    <Item>\n"
				+ "      <SendTime>08:00-08:45</SendTime>\n      <Week>3</Week>\n      <Content>语文 王老师</Content>\n"
				+ "    </Item>\n  </Infos>\n</return>\n");
		assertEquals(0, handler.result.code);
		Profile lesson = (Profile) handler.result.items.getFirst();
		assertEquals("08:00-08:45", lesson.sendTime);
		assertEquals(3, lesson.week);
	}

	@Test
	public void lettersReply() throws Exception {
		// Letters nest two levels deep. Each Item becomes a Contact, and each Letter inside its
		// LetterList is added to that contact's messages, here with id 7.
		PersonLetterHandler handler = parse(new PersonLetterHandler(), "<return>\n  <Code>0</Code>\n  <ClassNotifyList>\n"
				+ "    <Item>\n      <Account>13900000001</Account>\n      <Count>2</Count>\n      <LetterList>\n"
				+ "        <Letter>\n          <Id>7</Id>\n          <Title>作业</Title>\n          <Content>请检查作业</Content>\n"
				+ "        </Letter>\n      </LetterList>\n    </Item>\n  </ClassNotifyList>\n</return>\n");
		assertEquals(0, handler.bulletin.code);
		Contact teacher = handler.bulletin.items.getFirst();
		assertEquals("13900000001", teacher.account);
		assertEquals(2, teacher.count);
		assertEquals(7, teacher.messages.getFirst().id);
	}

	@Test
	public void versionReply() throws Exception {
		// The empty ErrorMsg element comes before the update fields, and those fields must still
		// be read after it.
		CompareVersionHandler handler = parse(new CompareVersionHandler(), "<return>\n  <Code>0</Code>\n  <ErrorMsg></ErrorMsg>\n"
				+ "  <UpdateCode>2</UpdateCode>\n  <UpdateMsg>有新版本</UpdateMsg>\n  <UpdateUrl>http://school/p.apk</UpdateUrl>\n</return>\n");
		assertEquals(0, handler.result.code);
		assertEquals(2, handler.result.updateCode);
		assertEquals("有新版本", handler.result.updateMsg);
		assertEquals("http://school/p.apk", handler.result.updateUrl);
	}

	@Test
	public void recentContactsReply() throws Exception {
		// A NewMsg under an Item becomes a NotificationItem in the contact's messages, with its
		// Fid stored in id (12 here).
		RecentContactHandler handler = parse(new RecentContactHandler(), "<return>\n  <Code>0</Code>\n  <ItemList>\n"
				+ "    <Item>\n      <Count>1</Count>\n      <Name>王老师</Name>\n      <NewMsg>\n        <Fid>12</Fid>\n"
				+ "        <Content>明天见</Content>\n      </NewMsg>\n    </Item>\n  </ItemList>\n</return>\n");
		assertEquals(0, handler.page.code);
		Contact teacher = handler.page.items.getFirst();
		assertEquals(1, teacher.count);
		assertEquals("王老师", teacher.name);
		NotificationItem message = teacher.messages.getFirst();
		assertEquals(12, message.id);
		assertEquals("明天见", message.content);
	}
}

/*
 * 替身：Android 平台默认的 SAXParserFactory。平台的解析器处理命名空间，所以处理器收到的 localName 有值；
 * JDK 默认的工厂不处理命名空间，localName 为空，App 的 parser/ 下各处理器就什么也读不到。
 * 这里把工作交给 JDK 自己的工厂，只是把命名空间处理打开。
 * Stand-in for Android's platform SAXParserFactory (namespace-aware). Select it with
 * -Djavax.xml.parsers.SAXParserFactory=stubs.NsAwareSAXParserFactory
 */
package stubs;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class NsAwareSAXParserFactory extends SAXParserFactory {
	private final SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();

	public NsAwareSAXParserFactory() {
		// Namespace awareness starts on here, while a JAXP SAXParserFactory starts with it off, so
		// SAX handlers get a filled-in localName.
		setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		jdk.setNamespaceAware(isNamespaceAware());
		jdk.setValidating(isValidating());
		return jdk.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		jdk.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return jdk.getFeature(name);
	}
}

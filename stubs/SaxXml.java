/*
 * Stand-in for Android's native XML parser behind android.util.Xml.parse(InputStream, Encoding,
 * ContentHandler), which the host lacks (UnsatisfiedLinkError in ExpatParser): a Robolectric shadow
 * that hands the stream to the JDK's namespace-aware SAX parser. Registered in robolectric.properties.
 */
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

@Implements(Xml.class)
public class SaxXml {
	@Implementation
	protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler) throws IOException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			InputSource source = new InputSource(in);
			source.setEncoding(encoding.name().replace('_', '-'));
			reader.parse(source);
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
	}
}

package app.office;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads the XML parts of the zipped office and epub files with a namespace-aware SAX parser.
 */
final class ZipXml {

	/** Parses the named entry of the zip with the handler; false when the zip has no such entry. */
	static boolean parse(ZipFile zip, String name, DefaultHandler handler) throws IOException {
		ZipEntry entry = zip.getEntry(name);
		if (entry == null) return false;
		InputStream in = zip.getInputStream(entry);
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(in, handler);
		} catch (SAXException | ParserConfigurationException e) {
			throw new IOException(name + ": " + e.getMessage(), e);
		} finally {
			in.close();
		}
		return true;
	}
}

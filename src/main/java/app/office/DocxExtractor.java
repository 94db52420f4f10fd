package app.office;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * Pulls the text out of a Word (docx) file: the text runs of word/document.xml, one paragraph a
 * line, with tabs and line breaks kept.
 */
public class DocxExtractor {
	private final String path;

	public DocxExtractor(String path) {
		this.path = path;
	}

	/** The document's text, or null when the file holds no word/document.xml. */
	public String extractText() throws IOException {
		final StringBuilder text = new StringBuilder();
		ZipFile zip = new ZipFile(path);
		try {
			boolean found = ZipXml.parse(zip, "word/document.xml", new DefaultHandler() {
				private boolean inText = false;

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					if (localName.equals("t")) inText = true;
					else if (localName.equals("tab")) text.append('\t');
					else if (localName.equals("br") || localName.equals("cr")) text.append('\n');
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					if (localName.equals("t")) inText = false;
					else if (localName.equals("p")) text.append('\n');
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					if (inText) text.append(ch, start, length);
				}
			});
			return found ? text.toString() : null;
		} finally {
			zip.close();
		}
	}
}

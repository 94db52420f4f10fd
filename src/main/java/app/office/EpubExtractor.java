/*
 * parse reads the zip in three steps: container.xml gives the package document's path, the package
 * document gives the Dublin Core title and creator, the manifest's id-to-href map and the spine's
 * idrefs, and then each spine chapter is turned into plain text by HtmlTextExtractor. The results
 * land in the three fields that the getters return.
 */
package app.office;

import app.xml.HtmlTextExtractor;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads an EPUB book: the title and author from its package document, and the text of its
 * chapters in reading (spine) order.
 */
public class EpubExtractor {
	private static final String DC = "http://purl.org/dc/elements/1.1/";

	/**
	 * These stay empty strings until parse sets them, and remain empty when the book lacks the
	 * matching element.
	 */
	private String title = "";
	private String author = "";
	private String text = "";

	public EpubExtractor() {
	}

	/** Reads the book; type is the file type the caller names ("epub"). */
	public void parse(File file, String type) throws IOException {
		ZipFile zip = new ZipFile(file);
		try {
			// container.xml names the package document, whose folder the chapter paths start from.
			final String[] opf = new String[1];
			ZipXml.parse(zip, "META-INF/container.xml", new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					// Only the first rootfile counts; any later ones are ignored.
					if (localName.equals("rootfile") && opf[0] == null) opf[0] = attributes.getValue("full-path");
				}
			});
			if (opf[0] == null) throw new IOException("No package document in " + file);
			// The folder prefix with its trailing slash, e.g. "OEBPS/content.opf" gives "OEBPS/",
			// and a package at the zip root gives "".
			String base = FilenameUtils.getPath(opf[0]);

			// Slot 0 collects the title, slot 1 the creator; each stays null until its first
			// element, so later titles or creators are skipped.
			final StringBuilder[] meta = new StringBuilder[2];
			final Map<String, String> items = new HashMap<String, String>();
			final List<String> spine = new ArrayList<String>();
			ZipXml.parse(zip, opf[0], new DefaultHandler() {
				private StringBuilder current = null;

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					if (DC.equals(uri) && localName.equals("title") && meta[0] == null) current = meta[0] = new StringBuilder();
					else if (DC.equals(uri) && localName.equals("creator") && meta[1] == null) current = meta[1] = new StringBuilder();
					else if (localName.equals("item")) items.put(attributes.getValue("id"), attributes.getValue("href"));
					else if (localName.equals("itemref")) spine.add(attributes.getValue("idref"));
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					// Any closing tag stops collection, a nested one included.
					current = null;
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					if (current != null) current.append(ch, start, length);
				}
			});
			// One line each, as FileIndexer reads them back from the "Title:… Author:…" header.
			if (meta[0] != null) title = meta[0].toString().replaceAll("\\s+", " ").trim();
			if (meta[1] != null) author = meta[1].toString().replaceAll("\\s+", " ").trim();

			StringBuilder body = new StringBuilder();
			for (String idref : spine) {
				String href = items.get(idref);
				if (href == null) continue;
				// Hrefs are URL-encoded and relative to the package folder. '+' becomes %2B first
				// so URLDecoder keeps a literal plus instead of a space, e.g. "ch%201+2.xhtml"
				// under "OEBPS/" gives "OEBPS/ch 1+2.xhtml". normalize resolves ".." and returns
				// null when the path climbs above the root.
				String name = FilenameUtils.normalize(base + URLDecoder.decode(href.replace("+", "%2B"), "UTF-8"), true);
				ZipEntry entry = name == null ? null : zip.getEntry(name);
				if (entry == null) continue;
				InputStream in = zip.getInputStream(entry);
				try {
					// Each chapter is decoded as UTF-8 and followed by a blank line.
					body.append(HtmlTextExtractor.extractText(IOUtils.toString(in, "UTF-8"))).append("\n\n");
				} catch (SAXException e) {
					// A markup error is rethrown as an IOException that names the chapter entry.
					throw new IOException(name + ": " + e.getMessage(), e);
				} finally {
					in.close();
				}
			}
			// The text is stored only after every chapter was read, so a failure leaves the
			// earlier text in place.
			text = body.toString();
		} finally {
			zip.close();
		}
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	/** The chapters' text, a blank line after each. */
	public String getText() {
		return text;
	}
}

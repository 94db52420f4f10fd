/*
 * extractText first reads sharedStrings.xml into a list whose positions match the indexes that
 * shared-string cells hold. It then finds the worksheet entries by name, sorts them by number and
 * streams each one through a SAX handler. Non-empty cells go into one builder, with tabs between
 * them, a newline after each row and another after each sheet. With no sharedStrings.xml the list
 * stays empty.
 */
package app.office;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Pulls the text out of an Excel (xlsx) file: the cells of each worksheet in order, a row a line
 * with cells split by tabs, shared, inline, boolean and numeric values alike.
 */
public class XlsxExtractor {
	/**
	 * Group 1 is the sheet number. Only entries directly under xl/worksheets match.
	 */
	private static final Pattern SHEET = Pattern.compile("xl/worksheets/sheet(\\d+)\\.xml");

	private final String path;

	public XlsxExtractor(String path) {
		this.path = path;
	}

	/** The workbook's text, or null when the file holds no worksheet. */
	public String extractText() throws IOException {
		ZipFile zip = new ZipFile(path);
		try {
			// Entry i is the text of the i-th si element.
			final List<String> shared = new ArrayList<String>();
			ZipXml.parse(zip, "xl/sharedStrings.xml", new DefaultHandler() {
				private StringBuilder item = null;
				private boolean inText = false;
				// Phonetic runs hold t elements too. They are skipped, so reading hints are not
				// appended to the string.
				private boolean inPhonetic = false;

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					// A new builder for each item, so the t runs of a rich-text string join into
					// one value.
					if (localName.equals("si")) item = new StringBuilder();
					else if (localName.equals("rPh")) inPhonetic = true;
					else if (localName.equals("t")) inText = !inPhonetic;
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					if (localName.equals("si")) shared.add(item.toString());
					else if (localName.equals("rPh")) inPhonetic = false;
					else if (localName.equals("t")) inText = false;
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					if (inText && item != null) item.append(ch, start, length);
				}
			});

			// The sheets in the order of their number, sheet2 before sheet10.
			Map<Integer, String> sheets = new TreeMap<Integer, String>();
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				Matcher m = SHEET.matcher(e.nextElement().getName());
				if (m.matches()) sheets.put(Integer.valueOf(m.group(1)), m.group());
			}
			if (sheets.isEmpty()) return null;

			final StringBuilder text = new StringBuilder();
			for (String sheet : sheets.values()) {
				ZipXml.parse(zip, sheet, new DefaultHandler() {
					private String type = null;
					private StringBuilder value = null;
					private boolean inValue = false;
					private boolean firstInRow = true;

					@Override
					public void startElement(String uri, String localName, String qName, Attributes attributes) {
						// Reset at each row, so the first written cell gets no leading tab.
						if (localName.equals("row")) firstInRow = true;
						else if (localName.equals("c")) {
							// "s" means the value is a shared-string index and "b" a boolean. Any
							// other type, inline strings and numbers included, is taken as
							// written.
							type = attributes.getValue("t");
							value = new StringBuilder();
						} else if (localName.equals("v") || localName.equals("t")) inValue = value != null;
					}

					@Override
					public void endElement(String uri, String localName, String qName) {
						if (localName.equals("v") || localName.equals("t")) inValue = false;
						else if (localName.equals("row")) text.append('\n');
						else if (localName.equals("c")) {
							String cell = value.toString();
							// A shared cell holds an index, e.g. "3" gives shared.get(3). Trim
							// drops stray whitespace before parsing.
							if ("s".equals(type) && !cell.isEmpty()) cell = shared.get(Integer.parseInt(cell.trim()));
							else if ("b".equals(type)) cell = cell.equals("1") ? "TRUE" : "FALSE";
							// Empty cells write nothing, not even a tab, so a row with only A1 "x"
							// and C1 "y" gives "x\ty" and column positions are not kept.
							if (!cell.isEmpty()) {
								if (!firstInRow) text.append('\t');
								text.append(cell);
								firstInRow = false;
							}
							// Cleared so that v or t outside a cell set no value, since inValue
							// needs a value builder.
							value = null;
						}
					}

					@Override
					public void characters(char[] ch, int start, int length) {
						if (inValue) value.append(ch, start, length);
					}
				});
				// This newline after the last row's newline leaves a blank line between sheets.
				text.append('\n');
			}
			return text.toString();
		} finally {
			// The zip is closed on return, on the empty-workbook return and on an exception.
			zip.close();
		}
	}
}

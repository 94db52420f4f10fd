/*
 * Parses an HTML string with the TagSoup parser and collects its character data through a
 * TextExtractHandler, leaving out script contents.
 */
package app.xml;

import org.ccil.cowan.tagsoup.Parser;

import java.io.IOException;
import java.io.StringReader;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Extracts the text content of an HTML string, skipping script elements.
 */
public class  HtmlTextExtractor {

    public static String extractText(final String html) throws IOException, SAXException {
        // A new parser and handler are made per call, so calls share no state.
        final Parser reader = new Parser();
        final TextExtractHandler handler = new TextExtractHandler();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(html)));
        return handler.getText();
    }
}

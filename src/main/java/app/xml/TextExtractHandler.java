package app.xml;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects character data from SAX events, leaving out text that arrives while a script element is
 * open.
 */
class TextExtractHandler extends DefaultHandler {
    private StringBuilder bf;
    private boolean boolCop;

    public String getText() {
        return bf.toString();
    }

    public TextExtractHandler() {
        this.bf = new StringBuilder();
        this.boolCop = true;
    }

    @Override
    public void characters(final char[] array, final int n, final int n2) {
        if (this.boolCop) {
            this.bf.append(array, n, n2);
        }
    }

    @Override
    public void endElement(final String s, final String s2, final String s3) {
        // Any end tag turns copying back on, not only the closing script tag.
        this.boolCop = true;
    }

    @Override
    public void startElement(final String s, final String s2, final String s3, final Attributes attributes) {
        // Compares the local name, ignoring case, so "SCRIPT" also stops copying.
        if (s2.equalsIgnoreCase("script")) {
            this.boolCop = false;
        }
    }
}

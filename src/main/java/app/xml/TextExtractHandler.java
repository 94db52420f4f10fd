/*
 * Collects SAX character data into a buffer, dropping text while the copying flag is off.
 */
package app.xml;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class TextExtractHandler extends DefaultHandler {
    private StringBuilder bf;
    /**
     * Starts true; a script start tag clears it and any end tag sets it again.
     */
    private boolean copying;

    public String getText() {
        return bf.toString();
    }

    public TextExtractHandler() {
        this.bf = new StringBuilder();
        this.copying = true;
    }

    @Override
    public void characters(final char[] ch, final int start, final int length) {
        if (this.copying) {
            this.bf.append(ch, start, length);
        }
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName) {
        this.copying = true;
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
        // Compared ignoring case, so "SCRIPT" also matches. For "<p>a<script>x</script>b</p>" the
        // text is "ab".
        if (localName.equalsIgnoreCase("script")) {
            this.copying = false;
        }
    }
}

package app.office;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

import java.io.File;
import java.io.IOException;

/**
 * Pulls the text out of a PDF file with PDFBox. A file locked by a password fails with PDFBox's
 * InvalidPasswordException.
 */
public class PdfExtractor {
	private final File file;

	public PdfExtractor(File file) {
		this.file = file;
	}

	/** The text of every page, in page order. */
	public String extractText() throws IOException {
		PDDocument document = PDDocument.load(file);
		try {
			return new PDFTextStripper().getText(document);
		} finally {
			document.close();
		}
	}
}

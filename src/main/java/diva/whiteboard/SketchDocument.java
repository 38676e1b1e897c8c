package diva.whiteboard;

import diva.gui.Application;
import diva.gui.BasicPage;
import diva.gui.Document;
import diva.gui.DocumentFactory;
import diva.gui.MultipageDocument;
import diva.gui.MultipageModel;
import diva.sketch.SketchModel;
import diva.sketch.SketchParser;
import diva.sketch.SketchWriter;

import java.io.File;
import java.net.URL;

/**
 * The SketchDocument is an extension of a MultipageDocument
 * that uses the SketchParser and SketchWriter for input and output.
 *
 */
public class SketchDocument extends MultipageDocument {

    /** 
     * The number of documents created so far. This variable
     * is used to keep track of the creation of "new" documents.
     */
    public static int COUNT = 1;

    /**
     * Create a new sketch document within this application.
     */
    public SketchDocument(Application app) {
        // Delegates with the fixed name "Untitled", which does not read or advance COUNT.
        this(app, "Untitled");
    }

    /**
     * Create a new sketch document within this application, with the
     * given name.
     */
    public SketchDocument(Application app, String name) {
        super(name, app, new SketchParser(), new SketchWriter());
    }

    /**
     * The factory used for creating new sketch documents, or
     * sketch documents for a file.
     */
    public static class Factory implements DocumentFactory {

	/**
	 * Create and return a new sketch document.
	 */
	public Document createDocument(Application app) {
	    // Takes the current COUNT and then increments it, so successive calls name documents
	    // "Untitled1", "Untitled2" and so on; both factory methods share this counter.
	    String name = "Untitled" + SketchDocument.COUNT++;
	    SketchDocument d = new SketchDocument(app, name);
	    String pageName = "Page 1";
	    MultipageModel m = d.getMultipageModel();
	    // A new document always starts with exactly one page holding a fresh, empty SketchModel.
	    m.addPage(new BasicPage(m, pageName, new SketchModel()));
	    return d;
	}

	/**
	 * Loading from a URL is not supported; this always throws an
	 * UnsupportedOperationException.
	 */
	public Document createDocument(Application app, URL location) {
	    throw new UnsupportedOperationException
		("Sketch documents cannot yet be loaded from a URL");
	}

	/**
	 * Create a sketch document and associate it with the
	 * given file.
	 */
	public Document createDocument(Application app, File file) {
	    String name = "Untitled" + SketchDocument.COUNT++;
	    SketchDocument d = new SketchDocument(app, name);
	    // Unlike the one-argument method, no page is added here; the document is only associated
	    // with the file.
	    d.setFile(file);
	    return d;
	}
    }
}

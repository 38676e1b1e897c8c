/*
 * Stand-in for the Diva library (diva.gui / diva.sketch), which no registry serves: only what
 * this project calls.
 */
package diva.gui;

import java.io.File;
import java.net.URL;

/**
 * Makes the documents of an application.
 */
public interface DocumentFactory {
    Document createDocument(Application app);

    Document createDocument(Application app, URL url);

    Document createDocument(Application app, File file);
}

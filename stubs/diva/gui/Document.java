/*
 * Stand-in for the Diva library (diva.gui / diva.sketch), which no registry serves: only what
 * this project calls.
 */
package diva.gui;

import java.io.File;

/**
 * A document of an application, which may be tied to a file.
 */
public interface Document {
    void setFile(File file);

    File getFile();
}

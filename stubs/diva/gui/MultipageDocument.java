/*
 * Stand-in for the Diva library (diva.gui / diva.sketch), which no registry serves: only what
 * this project calls.
 */
package diva.gui;

import java.io.File;

/**
 * A document made of pages, read and written with the given parser and writer.
 */
public class MultipageDocument implements Document {
    private final String title;
    private final Application application;
    private final ModelParser parser;
    private final ModelWriter writer;
    private final MultipageModel multipageModel = new MultipageModel();
    private File file;

    public MultipageDocument(String title, Application application, ModelParser parser, ModelWriter writer) {
        this.title = title;
        this.application = application;
        this.parser = parser;
        this.writer = writer;
    }

    public String getTitle() {
        return title;
    }

    public Application getApplication() {
        return application;
    }

    public MultipageModel getMultipageModel() {
        return multipageModel;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}

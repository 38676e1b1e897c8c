/*
 * Stand-in for the Diva library (diva.gui / diva.sketch), which no registry serves: only what
 * this project calls.
 */
package diva.gui;

/**
 * A named page of a multipage model, holding the model of what is on it.
 */
public class BasicPage {
    private final MultipageModel multipageModel;
    private final String title;
    private final Object model;

    public BasicPage(MultipageModel multipageModel, String title, Object model) {
        this.multipageModel = multipageModel;
        this.title = title;
        this.model = model;
    }

    public MultipageModel getMultipageModel() {
        return multipageModel;
    }

    public String getTitle() {
        return title;
    }

    public Object getModel() {
        return model;
    }
}

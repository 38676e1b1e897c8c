/*
 * Stand-in for the Diva library (diva.gui / diva.sketch), which no registry serves: only what
 * this project calls.
 */
package diva.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a multipage document, in order.
 */
public class MultipageModel {
    private final ArrayList pages = new ArrayList();

    public void addPage(BasicPage page) {
        pages.add(page);
    }

    public List getPages() {
        return new ArrayList(pages);
    }
}

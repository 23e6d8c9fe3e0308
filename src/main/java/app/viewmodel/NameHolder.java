/*
 * Keeps one name string in a ViewModel, starting as an empty string rather than null.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

public class NameHolder extends ViewModel {
    private String name;

    public NameHolder() {
        this.name = "";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

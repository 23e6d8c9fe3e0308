/*
 * Holds a list of tag strings and the index of the selected tag, starting at 0 with an empty list.
 * setSelectedIndex does not check the index against the list size. The fields are package-private,
 * so classes in app.viewmodel can reach them directly.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

public class TagState extends ViewModel {

    ArrayList<String> tags;
    int selectedIndex;
    public TagState() {
        this.selectedIndex = 0;
        tags = new ArrayList<>();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }
}

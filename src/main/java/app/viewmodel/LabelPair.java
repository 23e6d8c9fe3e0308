/*
 * Holds two strings in a ViewModel. Both start as empty strings, so the getters return non-null
 * values until null is set.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

public class LabelPair  extends ViewModel {
private String first;
private String second;
    public LabelPair() {
        this.first = "";
        this.second = "";
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}

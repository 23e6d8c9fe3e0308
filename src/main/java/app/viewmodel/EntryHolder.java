/*
 * Stores a Destination and a Long timestamp in a ViewModel. Both start null until their setters
 * run.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import models.Destination;

public class EntryHolder extends ViewModel {
    private Destination target;
    private Long timestamp;

    public EntryHolder() {
    }

    public Destination getTarget() {
        return target;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTarget(Destination target) {
        this.target = target;
    }

}

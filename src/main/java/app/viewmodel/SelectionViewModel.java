/*
 * Keeps a history of chosen Destinations. select publishes a destination and pushes it,
 * setSelection only publishes it, goBack drops one level, and restore shows the new top to
 * observers.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.Stack;

import models.Destination;

public class SelectionViewModel extends ViewModel {
    private MutableLiveData<Destination> liveSelection; // 当前选择
    private Stack<Destination> history; // 选择历史栈

    public SelectionViewModel() {
        this.liveSelection = new MutableLiveData<>();
        this.history = new Stack<>();
    }

    /**
     * Returns true when there is nothing left to go back to: either the stack was empty at the
     * call or the pop emptied it. With three selections, successive calls return false, false,
     * then true.
     */
    public Boolean goBack() {
        if (!history.isEmpty()) {
            // 丢弃一层，新的栈顶可通过 restore 恢复
            history.pop();
            if (!history.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public MutableLiveData<Destination> getLiveSelection() {
        if(liveSelection == null) liveSelection = new MutableLiveData<>();
        return liveSelection;
    }

    public void restore() {
        if(!history.isEmpty()) {
            Destination last = history.peek();
            liveSelection.setValue(last);
        }
    }

    public void select(Destination destination) {
        if(liveSelection == null){
            liveSelection = new MutableLiveData<>();
        }
        liveSelection.setValue(destination);
        history.push(destination);
    }

    /**
     * Nothing is pushed here, so later goBack and restore calls ignore this value.
     */
    public void setSelection(Destination destination) {
        if(liveSelection ==null){
            liveSelection = new MutableLiveData<>();
        }
        liveSelection.setValue(destination);
    }
}

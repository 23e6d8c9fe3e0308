package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.s_2;

import java.util.Stack;

import app.model.Destination;

public class SelectionViewModel extends ViewModel {
    private s_2<Destination> liveSelection; // 当前选择
    private Stack<Destination> history; // 选择历史栈

    public SelectionViewModel() {
        this.liveSelection = new s_2<>();
        this.history = new Stack<>();
    }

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

    public s_2<Destination> getLiveSelection() {
        if(liveSelection == null) liveSelection = new s_2<>();
        return liveSelection;
    }

    /**
     * Shows the stacked top again. Does nothing when history is empty.
     */
    public void restore() {
        if(!history.isEmpty()) {
            Destination last = history.peek();
            liveSelection.k(last);
        }
    }

    /**
     * Records the destination as a new history level as well as passing it to liveSelection.
     */
    public void select(Destination destination) {
        if(liveSelection == null){
            liveSelection = new s_2<>();
        }
        liveSelection.k(destination);
        history.push(destination);
    }

    /**
     * Changes the selection without recording history, so a later restore returns to the last
     * selected destination, not this one.
     */
    public void setSelection(Destination destination) {
        if(liveSelection ==null){
            liveSelection = new s_2<>();
        }
        liveSelection.k(destination);
    }
}

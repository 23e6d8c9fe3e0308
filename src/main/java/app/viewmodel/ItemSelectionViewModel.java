/*
 * Records a history of selected ProductItems. select publishes an item and pushes it, while
 * setSelection publishes without recording. goBack drops the latest entry, and restore republishes
 * the new top. goBack on its own changes nothing that observers see.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.Stack;

import models.ProductItem;

public class ItemSelectionViewModel extends ViewModel {
    private MutableLiveData<ProductItem> liveSelection; // 当前选择
    private Stack<ProductItem> history; // 选择历史栈

    public ItemSelectionViewModel() {
        this.liveSelection = new MutableLiveData<>();
        this.history = new Stack<>();
    }

    /**
     * Example: after selecting A and then B, the first call leaves A and returns false. The second
     * call empties the stack and returns true, as does a call on an empty stack.
     */
    public Boolean goBack() {
        if (!history.isEmpty()) {
            history.pop();
            if (!history.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public MutableLiveData<ProductItem> getLiveSelection() {
        if(liveSelection == null) liveSelection = new MutableLiveData<>();
        return liveSelection;
    }

    public void restore() {
        if(!history.isEmpty()) {
            ProductItem last = history.peek();
            liveSelection.setValue(last);
        }
    }

    public void select(ProductItem target) {
        if(liveSelection == null){
            liveSelection = new MutableLiveData<>();
        }
        liveSelection.setValue(target);
        history.push(target);
    }

    public void setSelection(ProductItem target) {
        if(liveSelection ==null){
            liveSelection = new MutableLiveData<>();
        }
        liveSelection.setValue(target);
    }
}

/*
 * Navigates nested CategoryItem lists. push shows a list and records it, setCurrent replaces the
 * shown list without recording it, goBack pops a level, and restore republishes the stack top.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Stack;

import models.CategoryItem;

public class StackViewModel extends ViewModel {
    private MutableLiveData<ArrayList<CategoryItem>> liveItems; // 分类列表内容的 LiveData
    /**
     * Final, so the stack object itself never changes; only its contents do.
     */
    private final Stack<ArrayList<CategoryItem>> history; // 导航历史栈

    public StackViewModel() {
        this.liveItems = new MutableLiveData<>();
        this.history = new Stack<>();

    }

    /**
     * Unlike the other stacks, reaching empty history also passes a fresh empty list to
     * liveItems.setValue, so the current list is cleared at root.
     */
    public Boolean goBack() {
        // Example: with one list pushed, the call pops it, publishes an empty list and returns
        // true. With two lists pushed, it pops one, returns false, and leaves liveItems for
        // restore to update.
        if (!history.isEmpty()) {
            history.pop();
            if (!history.isEmpty()) {
                return false;
            } else {
            liveItems.setValue(new ArrayList<>());
            }
        } else {
            liveItems.setValue(new ArrayList<>());
        }

        return true;
    }


    public MutableLiveData<ArrayList<CategoryItem>> getLiveItems() {
        if(liveItems == null) liveItems = new MutableLiveData<>();
        return liveItems;
    }

    public void restore() {
        if(!history.isEmpty()) {
            ArrayList<CategoryItem> list = history.peek();
            liveItems.setValue(list);
        }
    }

    public void push(ArrayList<CategoryItem> lists) {
        if(liveItems == null) liveItems = new MutableLiveData<>();
        liveItems.setValue(lists);
        history.push(lists);
    }

    public void setCurrent(ArrayList<CategoryItem> lists) {
        if(liveItems == null) liveItems = new MutableLiveData<>();
        liveItems.setValue(lists);
    }
}

package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.s_2;

import java.util.ArrayList;
import java.util.Stack;

import app.model.CategoryItem;

public class StackViewModel extends ViewModel {
    private s_2<ArrayList<CategoryItem>> liveItems; // 分类列表内容的 LiveData
    private final Stack<ArrayList<CategoryItem>> history; // 导航历史栈

    public StackViewModel() {
        this.liveItems = new s_2<>();
        this.history = new Stack<>();

    }

    /**
     * Unlike the other stacks, reaching empty history also passes a fresh empty list to
     * liveItems.k, so the current list is cleared at root.
     */
    public Boolean goBack() {
        if (!history.isEmpty()) {
            history.pop();
            if (!history.isEmpty()) {
                return false;
            } else {
            liveItems.k(new ArrayList<>());
            }
        } else {
            liveItems.k(new ArrayList<>());
        }

        return true;
    }


    public s_2<ArrayList<CategoryItem>> getLiveItems() {
        if(liveItems == null) liveItems = new s_2<>();
        return liveItems;
    }

    public void restore() {
        if(!history.isEmpty()) {
            ArrayList<CategoryItem> list = history.peek();
            liveItems.k(list);
        }
    }

    public void push(ArrayList<CategoryItem> lists) {
        if(liveItems == null) liveItems = new s_2<>();
        liveItems.k(lists);
        history.push(lists);
    }

    /**
     * Replaces the current list without recording history, so goBack and restore ignore it.
     */
    public void setCurrent(ArrayList<CategoryItem> lists) {
        if(liveItems == null) liveItems = new s_2<>();
        liveItems.k(lists);
    }
}

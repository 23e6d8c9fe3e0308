/*
 * Manages a stack of ProductItem lists together with the current list and a page number.
 * updateItems either pushes a new level or appends a further page to the current list and puts
 * that list on top. goBack pops levels and isRoot reports an empty stack without popping. restore
 * copies the stack top into both the items field and liveItems.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Stack;

import models.ProductItem;

public class ItemHistoryViewModel extends ViewModel {

    private MutableLiveData<ArrayList<ProductItem>> liveItems;
    /**
     * Holds the current list outside LiveData. After updateItems with isResget false, this is the
     * same object that was pushed, so a later append grows the list stored on the stack as well.
     */
    private ArrayList<ProductItem> items;
    private Stack<ArrayList<ProductItem>> history;
    private  int page;
    public ItemHistoryViewModel() {
        this.liveItems = new MutableLiveData<>();
        this.items = new ArrayList<>();
        this.history = new Stack<>();
        this.page = 0;
    }

    /**
     * Returns true when the stack is empty at the call or after one pop. items and liveItems are
     * left as they were until restore runs.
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

    public Boolean isRoot() {
        if (!history.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    public MutableLiveData<ArrayList<ProductItem>> getLiveItems() {
        if(liveItems == null) liveItems = new MutableLiveData<>();
        return liveItems;
    }

    public ArrayList<ProductItem> getItems() {
        if(items == null) items = new ArrayList<>();
        return items;
    }

    public int getPage() {
        return page;
    }

    public void restore() {
        if(!history.isEmpty()) {
            ArrayList<ProductItem> p = history.peek();
            items = p;
            liveItems.setValue(p);
        }
    }

    /**
     * With isResget, the new items are appended to the current items list. The merged
     * list then replaces the top entry, or becomes the first one if history is empty. Otherwise
     * the list is pushed as a new level.
     */
    public void updateItems(ArrayList<ProductItem> items, boolean isResget) {
        if(liveItems == null) liveItems = new MutableLiveData<>();
        // Example: items holds 20 entries and 20 more arrive. They are added to that same list
        // object, giving 40, and the list replaces the top entry, so the stack depth does not
        // change.
        if(isResget) {
            // 追加到当前列表，并以合并后的列表替换栈顶
            ArrayList<ProductItem> tempItems = new ArrayList<>();
            tempItems = this.items;
            tempItems.addAll(items);
            this.items = tempItems;
            liveItems.setValue(items);
            if(!history.isEmpty()) {
                history.pop();
            }
            history.push(tempItems);
        } else {
            this.items = items;
            liveItems.setValue(items);
            history.push(items);
        }
    }

    public void replaceItems(ArrayList<ProductItem> items) {
        if(liveItems == null) liveItems = new MutableLiveData<>();
        liveItems.setValue(items);
        this.items = items;
    }
    public void setPage(int page) {
        this.page = page;
    }
}

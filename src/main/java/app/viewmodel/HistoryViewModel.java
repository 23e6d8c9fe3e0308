/*
 * Tracks navigation through nested Note lists. push shows a list and records it on the stack,
 * goBack drops the top level, and restore republishes whatever is now on top. goBack touches no
 * LiveData, so after a false result the caller uses restore to show the previous list.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Stack;

import models.Note;

public class HistoryViewModel extends ViewModel {
    private MutableLiveData<ArrayList<Note>> liveLists;
    private Stack<ArrayList<Note>> history;

    public HistoryViewModel() {
        this.liveLists = new MutableLiveData<>();
        this.history = new Stack<>();

    }

    /**
     * Example: with two lists pushed, the first call pops down to one and returns false. The
     * second call empties the stack and returns true, as does any call on an already empty stack.
     */
    public Boolean goBack() {
        if (!history.isEmpty()) {
            history.pop();
            // 若弹出后仍有历史，说明当前还不是根节点。
            if (!history.isEmpty()) {
                return false;
            }
        }
        // 空栈或已到根节点：返回 true。
        return true;
    }


    public MutableLiveData<ArrayList<Note>> getLiveLists() {
        if(liveLists == null) liveLists = new MutableLiveData<>();
        return liveLists;
    }

    public void restore() {
        if(!history.isEmpty()) {
            ArrayList<Note> p = history.peek();
            liveLists.setValue(p);
        }
    }

    public void discardTop() {
        if(!history.isEmpty()) {
            history.pop();
        }
    }

    public void push(ArrayList<Note> lists) {
        if(liveLists == null) liveLists = new MutableLiveData<>();
        liveLists.setValue(lists);
        history.push(lists);
    }
}

/*
 * Caches an untyped object list with a page index and page size. setPage updates both numbers
 * together.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

/**
 * 通用对象列表的缓存状态，附带分页信息。
 */
public class ObjectListState  extends ViewModel {
    private int pageIndex,
            pageSize;
    private ArrayList<Object> objects;

    public ObjectListState() {
        objects = new ArrayList<>();
        // The page index starts at 1 here, while the other state classes start at 0.
        this.pageIndex = 1;
        this.pageSize = 0;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public ArrayList<Object> getObjects() {
        // Recreates an empty list when the field is null, so this getter never returns null.
        if(objects==null){
            objects = new ArrayList<>();
        }
        return objects;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPage(int pageIndex, int pageSize) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public void setObjects(ArrayList<Object> objects) {
        if(this.objects==null){
            this.objects = new ArrayList<>();
        }
        this.objects = objects;
    }
}

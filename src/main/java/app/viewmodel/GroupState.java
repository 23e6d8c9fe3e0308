/*
 * Caches CatalogItem sections, a title and paging numbers in a ViewModel. Getters and setters
 * store and return values unchecked.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

import app.models.CatalogItem;

/**
 * 分组条目缓存状态。
 */
public class GroupState extends ViewModel {
    private ArrayList<CatalogItem> sections;
    private String title;
    /**
     * pageIndex starts at 0 here, while ObjectListState starts its page index at 1.
     */
    private int pageSize,
            pageIndex,
            total;
    /**
     * The defaults are an empty section list, an empty title, and 0 for page index, page size and
     * total. The getters return non-null values until a setter stores null.
     */
    public GroupState() {
        this.pageIndex = 0;
        this.sections = new ArrayList<>();
        this.pageSize = 0;
        this.total = 0;
        this.title = "";
    }

    public ArrayList<CatalogItem> getSections() {
        return sections;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getTitle() {
        return title;
    }

    public int getTotal() {
        return total;
    }

    public void setSections(ArrayList<CatalogItem> sections) {
        this.sections = sections;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}

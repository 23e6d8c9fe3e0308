/*
 * Keeps a category's loaded Album list and its paging numbers in a ViewModel, so they survive
 * configuration changes. Every field is read and written through plain getters and setters with no
 * validation.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

import models.Album;

/**
 * 栏目条目列表及分页信息的缓存状态。
 */
public class CategoryState extends ViewModel {
    /** 当前栏目的条目缓存。 */
    private ArrayList<Album> items;
    /** 分页大小。 */
    private int pageSize,
            /** 当前页码索引。 */
            pageIndex,
            /** 条目总数。 */
            total;

    /**
     * Starts at page index 0 with an empty list and a page size and total of 0. getItems therefore
     * returns a non-null list until setItems stores null.
     */
    public CategoryState() {
        this.pageIndex = 0;
        items = new ArrayList<>();
        this.pageSize = 0;
        this.total = 0;
    }

    public ArrayList<Album> getItems() {
        return items;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getTotal() {
        return total;
    }

    public void setItems(ArrayList<Album> items) {
        this.items = items;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}

/*
 * Caches GalleryImageItem entries with a page size, page index and total count in a ViewModel.
 * Getters and setters store values unchecked.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

import model.GalleryImageItem;

/**
 * 带总数分页的条目缓存状态。
 */
public class SectionState extends ViewModel {
    private ArrayList<GalleryImageItem> entries;
    private int pageSize,
            pageIndex,
            total;
    /**
     * Starts at page index 0 with an empty entry list and a page size and total of 0. Nothing here
     * relates total to the number of stored entries.
     */
    public SectionState() {
        this.pageIndex = 0;
        this.entries = new ArrayList<>();
        this.pageSize = 0;
        this.total = 0;
    }

    public ArrayList<GalleryImageItem> getEntries() {
        return entries;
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

    public void setEntries(ArrayList<GalleryImageItem> entries) {
        this.entries = entries;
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

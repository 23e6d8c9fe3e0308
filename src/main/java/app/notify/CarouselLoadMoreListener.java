/*
 * Watches list scrolling and asks the subclass to fetch more items once the found index plus the
 * number of attached children reaches the adapter's item count. Subclasses supply loadMore,
 * isLoading and isLastPage. The loading and last-page checks gate every request, so isLoading must
 * turn true while a load runs or later scroll events call loadMore again.
 */
package app.notify;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

public abstract class CarouselLoadMoreListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager linearLayoutManager;
    private CarouselLayoutManager carouselLayoutManager;
    private Boolean useCarousel = false;

    public CarouselLoadMoreListener(LinearLayoutManager linearLayoutManager) {
        this.linearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int currentVisibleItemCount;
        int currentTotalItemCount;
        int lastVisibleIndex = -1;

        if (useCarousel) {
            currentVisibleItemCount = carouselLayoutManager.getChildCount();
            currentTotalItemCount = carouselLayoutManager.getItemCount();

            for (int i = 0; i < currentVisibleItemCount; i++) {
                View child = carouselLayoutManager.getChildAt(i);

                // In the carousel branch, the first attached child lying wholly within the
                // RecyclerView's width gives the adapter position; if none fits, the index stays
                // -1 and nothing loads.
                if (carouselLayoutManager.getDecoratedLeft(child) >= 0 && carouselLayoutManager.getDecoratedRight(child) <= recyclerView.getWidth()) {
                    lastVisibleIndex = recyclerView.getChildAdapterPosition(child);
                    break;
                }
            }
        } else {
            currentVisibleItemCount = linearLayoutManager.getChildCount();
            currentTotalItemCount = linearLayoutManager.getItemCount();
            lastVisibleIndex = linearLayoutManager.findFirstVisibleItemPosition();
        }

        if (!isLoading() && !isLastPage()) {
            // Example: 5 attached children, index 15 and 20 items give 20 >= 20, so loadMore runs;
            // lists of fewer than 20 items never trigger it.
            if ((currentVisibleItemCount + lastVisibleIndex) >= currentTotalItemCount
                    && lastVisibleIndex >= 0 && currentTotalItemCount >= 20) {
                loadMore();
            }
        }
    }

    protected abstract void loadMore();
    public abstract boolean isLastPage();
    public abstract boolean isLoading();

}

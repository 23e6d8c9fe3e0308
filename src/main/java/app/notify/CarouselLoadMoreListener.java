package app.notify;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

public abstract class CarouselLoadMoreListener extends RecyclerView.u_2 {

    private LinearLayoutManager linearLayoutManager;
    private CarouselLayoutManager carouselLayoutManager;
    private Boolean useCarousel = false;

    public CarouselLoadMoreListener(LinearLayoutManager linearLayoutManager) {
        this.linearLayoutManager = linearLayoutManager;
    }

    @Override
    public void b(RecyclerView recyclerView, int dx, int dy) {
        super.b(recyclerView, dx, dy);

        int currentVisibleItemCount;
        int currentTotalItemCount;
        // Stays -1 if no fully visible child is found, which blocks loadMore.
        int lastVisibleIndex = -1;

        if (useCarousel) {
            currentVisibleItemCount = carouselLayoutManager.K();
            currentTotalItemCount = carouselLayoutManager.Z();

            for (int i = 0; i < currentVisibleItemCount; i++) {
                View child = carouselLayoutManager.J(i);

                if (carouselLayoutManager.R(child) >= 0 && carouselLayoutManager.U(child) <= recyclerView.getWidth()) {
                    lastVisibleIndex = recyclerView.h0(child);
                    break;
                }
            }
        } else {
            currentVisibleItemCount = linearLayoutManager.K();
            currentTotalItemCount = linearLayoutManager.Z();
            lastVisibleIndex = linearLayoutManager.b2();
        }

        // loadMore fires when not loading, not on the last page, at least 20 items exist, a
        // visible index was found, and the visible count plus that index reaches the total. 5
        // visible at index 15 of 20 triggers it.
        if (!isLoading() && !isLastPage()) {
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

/*
 * Shows a product's images inside a parent ProductDetailFragment, taking the URL list from that
 * parent and laying it out as a horizontal snapping list in portrait or a carousel otherwise.
 * onCreateView finds the views, reads the URLs and orientation, then calls setUpRecycler, which
 * builds the adapter, sends image taps to a ZoomFragment and installs a touch listener. That
 * listener keeps the parent's user-input flag enabled only while the current item is the last one
 * and the finger is not moving left. Tapping the full-screen icon asks the parent to go full
 * screen and set an orientation mode.
 */
package app.sample.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.transition.Transition;
import androidx.transition.TransitionInflater;

import app.sample.R;
import app.sample.activitys.MenuActivity;

import com.google.android.material.carousel.CarouselLayoutManager;

import java.util.ArrayList;

import app.adapters.MultiImageSliderAdapter;
import app.notify.FragmentNavigator;

public class ProductImageFragment3 extends Fragment {

    private ArrayList<String> imageUrls;
    private ImageView fullScreenImage;
    private RecyclerView imagesRecycler;
    private MultiImageSliderAdapter imageAdapter;
    private ConstraintLayout constraintLayout;
    private CarouselLayoutManager carouselLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private SnapHelper helper;
    private Handler handler = new Handler();
    private FragmentNavigator navigator;
    /**
     * Captured once in onCreateView; it decides which of the two layout manager fields is
     * assigned, and the other stays null.
     */
    private int orientation;

    private float swipeStartX = 0;
    private float swipeStartY = 0;
    int scrollPosition;
    /**
     * Index of the last adapter item, so it is -1 when there are no images and 0 for a single
     * image.
     */
    int lastPosition;

    private void setUpRecycler() {

        // The full-screen icon is shown only when there is at least one URL.
        if (imageUrls.size()>0)
            fullScreenImage.setVisibility(View.VISIBLE);
        else
            fullScreenImage.setVisibility(View.GONE);

        imageAdapter = new MultiImageSliderAdapter(getContext(), imageUrls, "ProductImage");
        RecyclerView.LayoutManager layoutManager;
        // Only the field matching this branch is assigned, so later code must branch on the same
        // orientation value before using either manager.
        if (orientation== Configuration.ORIENTATION_PORTRAIT)
            layoutManager = linearLayoutManager = new LinearLayoutManager(getContext(),RecyclerView.HORIZONTAL,false);
        else
            layoutManager = carouselLayoutManager = new CarouselLayoutManager();


        imagesRecycler.setLayoutManager(layoutManager);
        imagesRecycler.setAdapter(imageAdapter);

        imageAdapter.setListener(new MultiImageSliderAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(ImageView imageView, String imageUrl, int position) {

                Bundle bundle = new Bundle();
                // The zoom screen receives the whole list plus the tapped index, so it can open on
                // that image and page through the rest.
                bundle.putStringArrayList("zoom_imageurl_list", imageUrls);
                bundle.putInt("zoom_current_position", position);

                Fragment fragment = new ZoomFragment();
                fragment.setArguments(bundle);

                navigator.replaceWithAnimation(fragment, R.id.nav_frame);
            }
        });

        // The snap helper is also queried in the touch listener to find which item is currently
        // centred.
        helper = new androidx.recyclerview.widget.LinearSnapHelper();
        helper.attachToRecyclerView(imagesRecycler); //snap the images into place

        //with a single image the last image is already reached
        scrollPosition = 0;
        // With three images this is 2 and the parent starts disabled; with one image it is 0, and
        // with none it is -1, so the parent starts enabled.
        lastPosition = imageAdapter.getItemCount() - 1;
        if (lastPosition<=0)
            ((ProductDetailFragment) getParentFragment()).setUserInputEnabled(true);
        else
            ((ProductDetailFragment) getParentFragment()).setUserInputEnabled(false);

        //Watches the swipe direction and tells the parent whether the user is swiping right
        // on the last image. Touch events are never intercepted.
        imagesRecycler.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            int downX = 0;

            @Override
            public void onTouchEvent(RecyclerView recyclerView, final MotionEvent e) { }

            @Override
            public void onRequestDisallowInterceptTouchEvent(final boolean disallowIntercept) { }

            @Override
            public boolean onInterceptTouchEvent(final RecyclerView rv, final MotionEvent event) {

                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) event.getX();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Returns null when the list has no children, so position then stays 0.
                        View carouselChild = helper.findSnapView(imagesRecycler.getLayoutManager());
                        int position = 0;
                        if (carouselChild != null) { //if no images there is no carousel child
                            // Portrait uses the last fully visible index, the carousel uses the
                            // adapter position of the snapped child; either is compared with
                            // lastPosition below.
                            position = orientation==Configuration.ORIENTATION_PORTRAIT ? linearLayoutManager.findLastCompletelyVisibleItemPosition() : carouselLayoutManager.getPosition(carouselChild);
                        }

                        // Compared with the down point: pressed at 300 and moved to 250 counts as
                        // left, so the parent is disabled even on the last image; moved to 350 on
                        // the last image enables it.
                        boolean isScrollingLeft = event.getX() < downX;
                        //only swiping right on the last item counts as being at the last image
                        if(isScrollingLeft || position !=lastPosition)
                          ((ProductDetailFragment) getParentFragment()).setUserInputEnabled(false);
                        else
                            ((ProductDetailFragment) getParentFragment()).setUserInputEnabled(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Resetting keeps one gesture's start point from leaking into the next.
                        downX = 0;
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same inflated transition serves for both entering and returning shared elements.
        Transition changeTransform = TransitionInflater.from(requireContext()).inflateTransition(R.transition.change_image_transform);
        setSharedElementEnterTransition(changeTransform);
        setSharedElementReturnTransition(changeTransform);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_image, container, false);

        fullScreenImage = view.findViewById(R.id.full_screen_iv);
        imagesRecycler = view.findViewById(R.id.images_rv);
        constraintLayout =  view.findViewById(R.id.constraint_layout);
        imageUrls = new ArrayList<>();
        navigator = new FragmentNavigator(getContext());
        orientation = getResources().getConfiguration().orientation;

        //get image urls from ProductDetailFragment
        imageUrls = new ArrayList<>();
        // Replaces the empty lists above with the parent's own list object, so the adapter and
        // zoom bundle share the parent's data.
        imageUrls = ((ProductDetailFragment) getParentFragment()).imageUrls;

        fullScreenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time instead of using the cached field, so the branch follows the
                // current configuration.
                int currentOrientation = getActivity().getResources().getConfiguration().orientation;
                ((ProductDetailFragment) getParentFragment()).setFullScreen(true);
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT)
                    ((ProductDetailFragment) getParentFragment()).setOrientationMode(0, 1);
                else
                    ((ProductDetailFragment) getParentFragment()).setOrientationMode(1, 2);
            }
        });

        // Must run after the views, URLs, navigator and orientation are set, since setUpRecycler
        // uses all of them.
        setUpRecycler();

        //animate
        Animation animationFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        view.setAnimation(animationFadeIn);

        ((MenuActivity) getActivity()).setBackPressHandler(null);
        ((ProductDetailFragment) getParentFragment()).setMenuFragment(); //update the buttons visibility
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending callbacks, then nulls the handler since the fragment is finished.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    /**
     * Clears callbacks without nulling the handler, because the fragment may create its view again
     * and onDestroy still uses it.
     */
    @Override public void onDestroyView() { super.onDestroyView(); handler.removeCallbacksAndMessages(null); }
}

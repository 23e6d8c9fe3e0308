/*
 * Shows a list of image URLs, passed in the fragment arguments, in a horizontal list that snaps to
 * one image at a time, and keeps the screen in landscape fullscreen while it is visible.
 * onCreateView reads the list and fills the two count texts. It also wires image taps to open
 * ZoomFragment and registers the fragment as MenuActivity's back handler. The back press and both
 * close icons go through exitFullscreen, which unregisters the handler and then removes the
 * fragment. onDestroyView restores portrait without fullscreen and lets the fragment left in
 * nav_frame reconnect to the menu.
 */
package app.sample.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.MultiImageSliderAdapter;
import app.notify.FragmentNavigator;
import app.notify.MenuVisibilityHelper;
import app.sample.R;
import app.sample.activitys.MenuActivity;
import interfaces.BackHandler;

import java.util.ArrayList;
import java.util.Set;

/**
 * Implements BackHandler so that MenuActivity can forward back presses here while
 * registerMenuFragment is in effect.
 */
public class FullscreenImageFragment extends Fragment implements BackHandler {

    private ImageView backImage, exitFullscreenImage;
    private RecyclerView imagesRecycler;
    private TextView imageCountText, imageCounterText;
    private RelativeLayout  imageCountLayout;
    /**
     * Starts as an empty list, so with no arguments the count is 0; it is then replaced by the
     * argument list and shared with the zoom click handler.
     */
    private ArrayList<String> imageUrls;
    private FragmentNavigator navigator;
    private MenuVisibilityHelper menuVisibilityHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fullscreen_image, container, false);

        backImage = rootView.findViewById(R.id.back_img);
        exitFullscreenImage = rootView.findViewById(R.id.exit_fullscreen_img);
        imagesRecycler = rootView.findViewById(R.id.images_rv);
        imageCountText = rootView.findViewById(R.id.image_count_tv);
        imageCounterText = rootView.findViewById(R.id.image_counter_tv);
        imageCountLayout = rootView.findViewById(R.id.image_count_rl);

        // Landscape and fullscreen stay in force until onDestroyView resets them, whatever way the
        // fragment leaves.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        menuVisibilityHelper = new MenuVisibilityHelper(getContext(), getActivity());
        menuVisibilityHelper.hideMenu();

        navigator = new FragmentNavigator(getContext());
        imageUrls = new ArrayList<>();
        Bundle receivedBundle = getArguments();
        // Only the "full_screen_imageurl_list" key is read, and any other keys are ignored.
        if (receivedBundle != null && !getArguments().isEmpty()) {
            Set<String> keys = getArguments().keySet();
            for (String key : keys) {
                switch (key) {
                    case "full_screen_imageurl_list": {
                        imageUrls = receivedBundle.getStringArrayList(key) ;
                        break;
                    }
                }
            }
        }

        int imagesCount = imageUrls.size();

        // Both texts start at the total, for example "5" for five URLs; the scroll listener later
        // overwrites the counter text with the current position.
        imageCountText.setText(String.valueOf(imagesCount));
        imageCounterText.setText(String.valueOf(imagesCount));

        // The count badge appears only for two or more images; a single image or an empty list
        // hides it.
        if (imageUrls.size() > 1)
            imageCountLayout.setVisibility(View.VISIBLE);
        else
            imageCountLayout.setVisibility(View.GONE);


        MultiImageSliderAdapter imagesAdapter = new MultiImageSliderAdapter(getContext(), imageUrls, "");
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        imagesRecycler.setLayoutManager(layoutManager);
        imagesRecycler.setAdapter(imagesAdapter);
        // Snapping leaves one image centred after each fling, so the first visible position tracks
        // the image on screen.
        new LinearSnapHelper().attachToRecyclerView(imagesRecycler);

        // Passes the whole list and the tapped position, so the zoom screen opens on the same
        // image; it replaces the content of nav_frame.
        imagesAdapter.setListener(new MultiImageSliderAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(ImageView imageView, String imageUrl, int position) {
                Bundle sendingBundle = new Bundle();
                sendingBundle.putStringArrayList("zoom_imageurl_list", imageUrls);
                sendingBundle.putInt("zoom_current_position", position);
                Fragment newFragment = new ZoomFragment();
                newFragment.setArguments(sendingBundle);
                navigator.replaceWithAnimation(newFragment, R.id.nav_frame);
            }
        });


        imagesRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Layout positions are 0-based, so one is added; with the third image showing,
                // position 2 gives "3".
                int newNumber = layoutManager.findFirstVisibleItemPosition() + 1;
                imageCounterText.setText(String.valueOf(newNumber));
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitFullscreen();
            }
        });

        exitFullscreenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitFullscreen();
            }
        });

        // Registered last, after every view and listener is wired, so that back presses reach a
        // fully built fragment.
        registerMenuFragment();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Looks up whichever fragment is found in nav_frame; ProductDetailFragment gets its menu
        // set and its back stack popped, PostDetailFragment re-registers with the menu, and any
        // other type is left alone.
        Fragment fragment = ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentById(R.id.nav_frame);
        if (fragment instanceof ProductDetailFragment) {
            ProductDetailFragment currentFragment = (ProductDetailFragment) fragment;

            currentFragment.setMenuFragment();
            currentFragment.popBackStack();
        } else if (fragment instanceof PostDetailFragment) {
            PostDetailFragment currentFragment = (PostDetailFragment) fragment;
            currentFragment.registerWithMenu();
        }
    }

    @Override
    public void onBackPressed() {
        exitFullscreen();
    }

    /**
     * The back handler is cleared before removal, so the activity stops forwarding back presses to
     * this fragment.
     */
    private void exitFullscreen() {
        unregisterMenuFragment();
        navigator.removeWithAnimation(this);
    }

    /**
     * The cast needs the host activity to be a MenuActivity; any other host throws
     * ClassCastException.
     */
    public void unregisterMenuFragment() {
        ((MenuActivity) getActivity()).setBackPressHandler(null);
    }

    public void registerMenuFragment() {
        ((MenuActivity) getActivity()).setBackPressHandler(this);
    }

}

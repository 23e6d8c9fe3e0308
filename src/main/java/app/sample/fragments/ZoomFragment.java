/*
 * Full-screen viewer that pages horizontally through image URLs passed in the arguments, shows a
 * current/total counter, and switches between portrait and landscape. The URL list and selected
 * index are kept in a TagState view model, so when onConfigurationChanged re-inflates the layout
 * into the existing root, setupViews rebuilds the slider at the same image. The fullscreen button
 * forces an orientation; if system auto-rotate is on, an OrientationEventListener waits until the
 * device is physically turned to match and, 1 s later, releases the lock. A content observer on
 * the auto-rotate setting reacts when the user toggles it, and onDestroyView removes the observer,
 * listener and pending callbacks before handing control back to the detail fragment in the nav
 * frame.
 */
package app.sample.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import app.sample.R;
import app.sample.activitys.MenuActivity;
import app.adapters.ImageSliderAdapter;
import app.notify.FragmentNavigator;
import app.notify.MenuVisibilityHelper;
import app.viewmodel.TagState;

import interfaces.BackHandler;

import java.util.ArrayList;

public class ZoomFragment extends Fragment implements BackHandler {

    private RecyclerView imagesList;
    private ImageView backImage, exitFullscreenImage;
    private TextView imageCountText, imageCounterText;
    private RelativeLayout imageCountLayout;
    private View rootView;
    private FragmentNavigator fragmentHelper;
    private MenuVisibilityHelper menuVisibilityHelper;
    private ArrayList<String> imageUrls;
    private int currentPosition;
    private TagState zoomViewModel;
    /**
     * Null until setOrientation first runs; it stops one physical turn from posting the delayed
     * unlock twice.
     */
    private Boolean rotationPending;
    private OrientationEventListener orientationListener;
    /**
     * Holds the delayed unlock runnables, so onDestroyView can cancel them all with one call.
     */
    private final Handler rotationHandler = new Handler();
    private ContentObserver rotationObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            // brightnessValue holds the system auto-rotate setting, read with a default of 0 when
            // it is missing.
            int brightnessValue = Settings.System.getInt(
                    requireContext().getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION,
                    0);
            // When auto-rotate is turned on, the forced orientation is released at once; when it
            // is turned off, the listener is disabled, so no pending wait releases the lock later.
            if (brightnessValue == 1) {
                requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); // release the orientation lock
            } else  {
                if (orientationListener != null) {
                    orientationListener.disable();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_zoom_image, container, false);

        menuVisibilityHelper = new MenuVisibilityHelper(getContext(), getActivity());
        menuVisibilityHelper.hideMenu();

        fragmentHelper = new FragmentNavigator(getContext());

        imageUrls = new ArrayList<>();
        currentPosition = 0;

        Bundle b = getArguments();
        if (b != null) {
            // Both values come from the arguments; when there are no arguments, the empty list and
            // position 0 are used.
            imageUrls = b.getStringArrayList("zoom_imageurl_list");
            currentPosition = b.getInt("zoom_current_position");
        }

        //==================== view model ====================
        zoomViewModel = new ViewModelProvider(this).get(TagState.class);
        // Seeds the view model, which setupViews reads from on every rebuild instead of the
        // arguments.
        zoomViewModel.setTags(imageUrls);
        zoomViewModel.setSelectedIndex(currentPosition);

        // Watches the auto-rotate setting for as long as this fragment lives. The onDestroyView override
        // unregisters it.
        requireContext().getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);

        // Passes the current configuration orientation, although setupViews does not use that
        // parameter.
        setupViews(getResources().getConfiguration().orientation, rootView);

        registerWithActivity();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        requireContext().getContentResolver()
                .unregisterContentObserver(rotationObserver);
        if (orientationListener != null){
            orientationListener.disable();
        }
        rotationHandler.removeCallbacksAndMessages(null);

        // Uses the fragment currently in the nav frame, found by id, to decide how to give control
        // back.
        Fragment fragment = ((FragmentActivity) getContext()).getSupportFragmentManager(). findFragmentById(R.id.nav_frame);
        if (fragment instanceof ProductDetailFragment) {
            ((ProductDetailFragment) fragment).setMenuFragment();
        } else if (fragment instanceof PostDetailFragment) {
            ((PostDetailFragment) fragment).registerWithMenu();
            // Returning to a post detail screen locks the activity to portrait again.
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // lock to portrait orientation
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity()); // activity context
        // The fragment's root must be a ViewGroup for this cast; its old children are removed so
        // the inflate below does not stack a second layout on top.
        ViewGroup viewGroup = (ViewGroup) getView();
        viewGroup.removeAllViewsInLayout();

        // Inflating with a root attaches the layout to it and returns that root, so rootView stays
        // the existing container and findViewById in setupViews finds the new children.
        rootView = layoutInflater.inflate(R.layout.fragment_zoom_image, viewGroup);

        setupViews(getResources().getConfiguration().orientation, rootView);
    }

    private void handleBack() {
        // The back handler is cleared before popping; with an empty back stack nothing is popped,
        // but the handler stays cleared.
        unregisterFromActivity();
        if ((getParentFragmentManager().getBackStackEntryCount()) > 0) {
            getParentFragmentManager().popBackStack();
        }
    }

    private void setupViews(int orientation, View rootView) {
        backImage = rootView.findViewById(R.id.back_img);
        exitFullscreenImage = rootView.findViewById(R.id.exit_fullscreen_img);
        imagesList = rootView.findViewById(R.id.images_rv);
        imageCountText = rootView.findViewById(R.id.image_count_tv);
        imageCounterText = rootView.findViewById(R.id.image_counter_tv);
        imageCountLayout = rootView.findViewById(R.id.image_count_rl);

        // Always reloads from the view model, so a rebuild after rotation keeps the image the user
        // last scrolled to.
        imageUrls = zoomViewModel.getTags();
        currentPosition = zoomViewModel.getSelectedIndex();

        int size = imageUrls.size();
        // Both texts are first set to the total; the counter is overwritten below, so for position
        // 2 of 5 the screen reads 3 and 5.
        imageCountText.setText(String.valueOf(size));
        imageCounterText.setText(String.valueOf(size));

        // The count bar is shown only when there is more than one image.
        if (imageUrls.size() > 1) {
            imageCountLayout.setVisibility(View.VISIBLE);
        } else {
            imageCountLayout.setVisibility(View.GONE);
        }

        ImageSliderAdapter imageSliderAdapter = new ImageSliderAdapter(
                getContext(), imageUrls, "zoom");
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        imagesList.setLayoutManager(layoutManager);
        imagesList.setAdapter(imageSliderAdapter);

        // Makes the list stop on one image at a time instead of coasting between images.
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(imagesList);

        imagesList.scrollToPosition(currentPosition);
        imageCounterText.setText(String.valueOf(currentPosition + 1));

        imagesList.addOnScrollListener(
                new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(
                            RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        // Updated on every scroll state change: the first visible item at index 0
                        // shows "1", and the zero-based index is stored so the next rebuild
                        // restores it.
                        int position = layoutManager.findFirstVisibleItemPosition() + 1;
                        imageCounterText.setText(String.valueOf(position));
                        zoomViewModel.setSelectedIndex(position - 1);
                    }

                    @Override
                    public void onScrolled(
                            RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                    }
                }
        );

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        exitFullscreenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is the opposite of the current configuration, so the button toggles
                // between portrait and landscape.
                int orientation = getResources().getConfiguration().orientation;

                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, orientation);
                } else {
                    setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, orientation);
                }
            }
        });

        registerWithActivity();
    }

    public void setOrientation(
            int orientaion, final int currentOrientation) {
        // Clears the pending guard and drops any earlier listener so that only one listener
        // watches the sensor at a time.
        rotationPending = false;
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
        requireActivity().setRequestedOrientation(orientaion);
        int brightnessValue = Settings.System.getInt(
                requireContext().getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION,
                0);
        // Without auto-rotate, the requested orientation simply stays locked and no listener is
        // created.
        if (brightnessValue == 1) {
            orientationListener = new OrientationEventListener(getContext()) {

                @Override
                public void onOrientationChanged(int degrees) {
                    // device held upright or upside down
                    if ((degrees >= 0 && degrees <= 45)
                            || (degrees >= 135 && degrees <= 225)
                            || (degrees >= 315 && degrees <= 360)) {
                        // currentOrientation was landscape, so portrait was forced; once the
                        // device is held upright, the listener shuts itself off and the lock is
                        // released 1 s later, letting the sensor drive rotation again.
                        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE && !rotationPending) {
                            rotationPending = true;
                            orientationListener.disable();
                            orientationListener = null;

                            rotationHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    requireActivity().setRequestedOrientation(
                                            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                }
                            }, 1000);
                        }
                    // device held sideways
                    } else if ((degrees > 45 && degrees < 135)
                               || (degrees > 225 && degrees < 315)) {
                        // Mirror case: portrait was forced to landscape, and holding the device
                        // sideways schedules the same delayed release.
                        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT && !rotationPending) {
                            rotationPending = true;
                            orientationListener.disable();
                            orientationListener = null;

                            rotationHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                }
                            }, 1000);
                        }
                    }
                }
            };
            // If the sensor cannot report orientation, the listener is built but never enabled, so
            // the forced orientation stays in place.
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }
        }
    }

    public void registerWithActivity() {
        // Assumes the host is MenuActivity; the cast throws under any other activity.
        MenuActivity activity = (MenuActivity) getActivity();
        activity.setBackPressHandler(this);
    }

    public void unregisterFromActivity() {
        // Passing null clears the activity's back handler, so this fragment no longer receives
        // back presses.
        MenuActivity activity = (MenuActivity) getActivity();
        activity.setBackPressHandler(null);
    }

}

/*
 * Shows one product image full size as the target of a shared-element transition. onCreateView
 * reads the image URL and transition name from the arguments and stores them in the LabelPair view
 * model. bindImage then loads the image with Glide under that transition name. onCreate postpones
 * the enter transition, and the Glide listener resumes it when the load ends, whether it succeeds
 * or fails. While shown, the fragment is the activity's back handler; when its view is destroyed,
 * it calls back into the known fragment that then occupies nav_frame.
 */
package app.sample.fragments;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.transition.Transition;
import androidx.transition.TransitionInflater;

import app.sample.R;
import app.sample.activitys.MenuActivity;
import app.viewmodel.LabelPair;

import com.bumptech.glide.Glide;

import interfaces.BackHandler;

public class ProductImageFragment extends Fragment implements BackHandler {

    private ImageView productImage;
    private View rootView;
    /**
     * Holds the URL as first and the transition name as second, so onConfigurationChanged can
     * rebind a freshly inflated layout without reading the arguments again.
     */
    private LabelPair viewModel;
    private String imageUrl, transitionName, status;

    /**
     * Looks up the image view inside the given view, so it must run after every inflation, then
     * starts the load and registers this fragment as the back handler.
     */
    private void bindImage(int orientation, View view) {
        productImage = view.findViewById(R.id.product_iv);
        transitionName = viewModel.getSecond();
        // An empty name falls back to "big_image", so the image view always has a transition name;
        // the source view must carry the same name for the shared transition to match.
        if (transitionName.equals(""))
            ViewCompat.setTransitionName(productImage, "big_image");
        else
            ViewCompat.setTransitionName(productImage, transitionName);
        imageUrl = viewModel.getFirst();
        Glide.with(getContext())
                .load(imageUrl)
                .placeholder(R.drawable.gradient_grey)
                .error(R.drawable.gradient_grey)
                .transform(new com.bumptech.glide.load.resource.bitmap.FitCenter(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(25))
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target,
                                     com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        // Resumes the transition postponed in onCreate; returning false still lets
                        // Glide place the drawable into the view.
                        startPostponedEnterTransition();
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target,
                                     boolean isFirstResource) {
                        // Also resumes on failure, otherwise the screen would keep waiting for a
                        // transition that never starts; false lets Glide show the grey error
                        // drawable.
                        startPostponedEnterTransition();
                        return false;
                    }
                })
                .into(productImage);
        MenuActivity menuActivity = ((MenuActivity) getActivity());
        menuActivity.setBackPressHandler(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TransitionInflater inflater = TransitionInflater.from(requireContext());
        Transition transition = inflater.inflateTransition(R.transition.change_image_transform);
        setSharedElementEnterTransition(transition);
        setSharedElementReturnTransition(transition);
        TransitionInflater inflater2 = TransitionInflater.from(getActivity());
        Transition transition2 = inflater2.inflateTransition(android.R.transition.explode);
        setEnterTransition(transition2);
        // Holds the entry animation until the first Glide callback, so the shared image morphs
        // into a loaded picture rather than an empty view.
        postponeEnterTransition();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_image_2, container, false);
        viewModel = new ViewModelProvider(this).get(LabelPair.class);
        imageUrl = "";
        transitionName = "";
        status = "";
        Bundle extras = getArguments();
        // Missing arguments or keys keep the empty defaults above, which bindImage turns into the
        // fallback transition name; keys other than the three listed are ignored.
        if (extras != null) {
            for (String key : getArguments().keySet()) {
                switch (key) {
                    case "image":
                        imageUrl = extras.getString(key);
                        break;
                    case "image_transition_name":
                        transitionName = extras.getString(key);
                        break;
                    case "status":
                        status = extras.getString(key);
                        break;
                }
            }
        }
        viewModel.setSecond(transitionName);
        viewModel.setFirst(imageUrl);
        bindImage(getResources().getConfiguration().orientation, rootView);
        MenuActivity menuActivity = ((MenuActivity) getActivity());
        menuActivity.setBackPressHandler(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        Fragment fragment;
        super.onDestroyView();
        // Once this view is gone, the fragment now in nav_frame is checked against three types and
        // the matching method is called; any other fragment, or none, gets no call.
        fragment = ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentById(R.id.nav_frame);
        if (fragment instanceof CatalogImageFragment) {
            ((CatalogImageFragment) fragment).setMenuCallback();
        } else if (fragment instanceof GalleryImageFragment) {
            ((GalleryImageFragment) fragment).setMenuListener();
        } else if (fragment instanceof PostDetailFragment) {
            ((PostDetailFragment) fragment).registerWithMenu();
        }
    }

    @Override
    public void onBackPressed() {
        // Pops only when the parent manager has an entry, so with a count of 0 nothing is popped
        // but the back handler is still cleared.
        if (getParentFragmentManager().getBackStackEntryCount() > 0)
            getParentFragmentManager().popBackStack();
        detachMenu();
    }

    public void detachMenu() {
        ((MenuActivity) getActivity()).setBackPressHandler(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup root = (ViewGroup) getView();
        // Clears the old children and inflates the layout into the same root; because a root is
        // passed, the inflater attaches the layout and returns that root, where bindImage finds
        // the new image view.
        root.removeAllViewsInLayout();
        rootView = inflater.inflate(R.layout.fragment_image_2, root);
        bindImage(getResources().getConfiguration().orientation, rootView);
    }
}

/*
 * Shows one product image at full size as the target of a shared-element transition, loaded with
 * Glide from the "image" argument. onCreate postpones the enter transition, and the Glide listener
 * starts it once loading succeeds or fails, so the animation waits for the load. The URL is stored
 * in the LabelPair view model, and setupImage reads it back from there, including after a
 * configuration change rebuilds the layout. While shown, the fragment is MenuActivity's back
 * handler. When its view is destroyed, it calls the registration method of the
 * CatalogImageFragment, GalleryImageFragment or PostDetailFragment found in nav_frame.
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
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.transition.Transition;
import androidx.transition.TransitionInflater;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.sample.R;
import app.sample.activitys.MenuActivity;
import interfaces.BackHandler;
import app.viewmodel.LabelPair;

public class ProductImageFragment2 extends Fragment implements BackHandler {

    private View rootView;
    private ImageView productImage;
    private LabelPair viewModel;
    private String imageUrl;

    public ProductImageFragment2() {
    }

    public void detachFromActivity() {
        ((MenuActivity) getActivity()).setBackPressHandler(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both Glide callbacks in setupImage call startPostponedEnterTransition, which lets the
        // enter transition begin.
        postponeEnterTransition();

        // The same change_image_transform set drives the shared element in and out, while the rest
        // of the screen enters with the platform explode transition.
        Transition set = TransitionInflater.from(this.requireContext()).inflateTransition(R.transition.change_image_transform);
        setSharedElementEnterTransition(set);
        setSharedElementReturnTransition(set);
        setEnterTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.explode));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_image,container,false);
        viewModel = new ViewModelProvider(this).get(LabelPair.class);

        imageUrl = "";
        Bundle args = getArguments();
        if (args!=null)
        {
            // Without arguments imageUrl stays empty; with a bundle lacking "image", getString
            // returns null.
            imageUrl = args.getString("image");
        }
        // The view model keeps the URL so setupImage reads it from a single place on every call.
        viewModel.setFirst(imageUrl);

        int orientation = getResources().getConfiguration().orientation;
        setupImage(orientation, rootView);

        ((MenuActivity)getActivity()).setBackPressHandler(this);

        return rootView;
    }

    private void setupImage(int orientation, View root)
    {
        productImage = root.findViewById(R.id.product_iv);
        // The shared-element transition pairs views by this name.
        ViewCompat.setTransitionName(productImage, "big_image");

        imageUrl = viewModel.getFirst();
        // Placeholder and error use the same grey gradient; the image is fitted inside the view,
        // given rounded corners of radius 25 pixels, and faded in.
        RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(getContext())
                .load(imageUrl)
                .placeholder(R.drawable.gradient_grey)
                .error(R.drawable.gradient_grey)
                .transform(new com.bumptech.glide.load.resource.bitmap.FitCenter(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(25))
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());

        // Both callbacks call startPostponedEnterTransition() and return false. Glide then goes on to set the image or error
        // drawable on success and failure alike.
        drawableRequestBuilder
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        startPostponedEnterTransition();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        startPostponedEnterTransition();
                        return false;
                    }

                })
                .into(productImage);

        ((MenuActivity)getActivity()).setBackPressHandler(this);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // getContext() must be a FragmentActivity here, or the cast throws ClassCastException.
        FragmentActivity activity = (FragmentActivity) getContext();
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(app.sample.R.id.nav_frame);
        // Whichever of these three fragment types now sits in nav_frame gets its own registration
        // call; any other fragment there is left alone.
        if (fragment instanceof CatalogImageFragment) {

            ((CatalogImageFragment) fragment).setMenuCallback();
        }else  if (fragment instanceof GalleryImageFragment) {

            ((GalleryImageFragment) fragment).setMenuListener();
        }else if(fragment instanceof PostDetailFragment)
            ((PostDetailFragment) fragment).registerWithMenu();

    }
    @Override
    public void onBackPressed() {
        // Pops the parent manager's back stack only when it has entries, then stops acting as back
        // handler.
        if ( getParentFragmentManager().getBackStackEntryCount() > 0 )
            getParentFragmentManager().popBackStack();
        detachFromActivity();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup parent = (ViewGroup) getView();

        // The old views are removed and the layout is inflated straight into the fragment's root;
        // with a parent given, inflate returns that parent, so rootView becomes the root view
        // itself.
        parent.removeAllViewsInLayout();
        rootView = inflater.inflate(R.layout.fragment_image,parent);

        int orientation = getResources().getConfiguration().orientation;
        // setupImage finds product_iv again in the new layout and reloads the URL kept in the view
        // model.
        setupImage(orientation, rootView);
    }
}

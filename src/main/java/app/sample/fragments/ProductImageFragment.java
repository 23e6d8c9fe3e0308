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

import handlers.BackHandler;

/**
 * Shows one product image full size with a shared-element transition. It reads the "image",
 * "image_transition_name" and "status" arguments.
 */
public class ProductImageFragment extends Fragment implements BackHandler {

    private ImageView productImage;
    private View rootView;
    private LabelPair viewModel;
    private String imageUrl, transitionName, status;

    private void bindImage(int orientation, View view) {
        productImage = view.findViewById(R.id.product_iv);
        transitionName = viewModel.getSecond();
        // An empty transition name falls back to "big_image". The source view must use the same
        // name for the shared transition to match.
        if (transitionName.equals(""))
            ViewCompat.setTransitionName(productImage, "big_image");
        else
            ViewCompat.setTransitionName(productImage, transitionName);
        imageUrl = viewModel.getFirst();
        Glide.with(v())
                .load(imageUrl)
                .R(R.drawable.gradient_grey)
                .g(R.drawable.gradient_grey)
                .f0(new m3.r_2(), new m3.z_2(25))
                .A0(o3.c_2.h())
                .u0(new v3.e_2<Drawable>() {

                    // Both the success and the failure callback make the same call, so that step
                    // runs whether or not the image loads. Returning false lets Glide still set
                    // the loaded or error drawable on the view.
                    @Override
                    public boolean b(Drawable resource, Object model, w3.h_2<Drawable> target,
                                     c3.a_2 dataSource, boolean isFirstResource) {
                        j2();
                        return false;
                    }

                    @Override
                    public boolean a(f3.q_2 e, Object model, w3.h_2<Drawable> target,
                                     boolean isFirstResource) {
                        j2();
                        return false;
                    }
                })
                .into(productImage);
        MenuActivity menuActivity = ((MenuActivity) o());
        menuActivity.setBackPressHandler(this);
    }

    @Override
    public void C0(Bundle savedInstanceState) {
        super.C0(savedInstanceState);
        TransitionInflater inflater = TransitionInflater.from(H1());
        Transition transition = inflater.inflateTransition(R.transition.change_image_transform);
        b2(transition);
        d2(transition);
        TransitionInflater inflater2 = TransitionInflater.from(o());
        Transition transition2 = inflater2.inflateTransition(android.R.transition.explode);
        Q1(transition2);
        B1();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_image_2, container, false);
        // The URL (first) and transition name (second) are kept in the ViewModel, and bindImage
        // reads them from there. This lets the rebind in onConfigurationChanged reuse them.
        viewModel = new ViewModelProvider(this).get(LabelPair.class);
        imageUrl = "";
        transitionName = "";
        status = "";
        Bundle extras = t();
        // Missing arguments leave the fields as "", and keys other than the three listed are
        // ignored.
        if (extras != null) {
            for (String key : t().keySet()) {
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
        bindImage(Q().getConfiguration().orientation, rootView);
        MenuActivity menuActivity = ((MenuActivity) o());
        menuActivity.setBackPressHandler(this);
        return rootView;
    }

    @Override
    public void J0() {
        Fragment fragment;
        super.J0();
        // Finds whichever fragment now occupies nav_frame and lets it register with the menu
        // again. Fragments of other types are left as they are.
        fragment = ((FragmentActivity) v()).getSupportFragmentManager().findFragmentById(R.id.nav_frame);
        if (fragment instanceof CatalogImageFragment) {
            ((CatalogImageFragment) fragment).setMenuCallback();
        } else if (fragment instanceof GalleryImageFragment) {
            ((GalleryImageFragment) fragment).setMenuListener();
        } else if (fragment instanceof PostListFragment2) {
            ((PostListFragment2) fragment).registerWithMenu();
        }
    }

    @Override
    public void onBackPressed() {
        if (K().m0() > 0)
            K().V0();
        detachMenu();
    }

    public void detachMenu() {
        ((MenuActivity) o()).setBackPressHandler(null);
    }

    /**
     * Rebuilds the layout inside the existing root instead of recreating the fragment. The old
     * children are removed first so the two layouts do not stack. The image is then bound again
     * from the ViewModel values.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = LayoutInflater.from(o());
        ViewGroup root = (ViewGroup) c0();
        root.removeAllViewsInLayout();
        rootView = inflater.inflate(R.layout.fragment_image_2, root);
        bindImage(Q().getConfiguration().orientation, rootView);
    }
}

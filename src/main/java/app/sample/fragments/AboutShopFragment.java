/*
 * Shows the text passed in the fragment arguments under "about_shop" in one TextView, and
 * registers itself with the hosting MenuActivity as the back-press handler while its view exists.
 * A back press clears that registration and asks FragmentNavigator to remove the fragment with an
 * animation. When the view is destroyed, the fragment then found in nav_frame is told to reattach
 * its menu, but only if it is a SupportFragment.
 */
package app.sample.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.notify.FragmentNavigator;
import app.sample.R;
import app.sample.activitys.MenuActivity;
import interfaces.BackHandler;

public class AboutShopFragment extends Fragment implements BackHandler {
    FragmentNavigator navigator;
    private String aboutShopText;
    TextView aboutTextView;

    public AboutShopFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_shop, container, false);

        //view
        aboutTextView = view.findViewById(R.id.about_shop_tv);

        //var
        aboutShopText = "";
        // With no arguments the text stays the empty default; with arguments, the value stored
        // under "about_shop" is used, which Bundle.getString returns as null when the key is
        // absent.
        Bundle mArgs = getArguments();

        if (mArgs != null) {
            aboutShopText = mArgs.getString("about_shop");
        }

        // The back-press handler is registered only after the text is set, and the cast requires
        // the host activity to be a MenuActivity.
        aboutTextView.setText(aboutShopText);

        // navigator
        navigator = new FragmentNavigator(getContext());

        // set back press listener
        ((MenuActivity) getActivity()).setBackPressHandler(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The context is cast to FragmentActivity, and the nav_frame lookup happens before
        // super.onDestroyView runs.
        FragmentManager fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.nav_frame);

            if (fragment instanceof SupportFragment) {
                SupportFragment myFragment = (SupportFragment) fragment;
                myFragment.attachMenu();
            }

        super.onDestroyView();
    }

    /**
     * The handler is cleared before removal starts, so the activity no longer holds this fragment
     * as its handler while it is being removed.
     */
    @Override
    public void onBackPressed() {
        // remove clear listener
        ((MenuActivity) getActivity()).setBackPressHandler(null);

        // handle back press
        navigator.removeWithAnimation(this);
    }
}

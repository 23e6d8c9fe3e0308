/*
 * Shows a static rules screen whose two text links each open a URL taken from string resources
 * through NetworkHelper. While its view exists, the fragment registers itself as the activity's
 * back handler. Both the toolbar back button and the system back press go through navigateBack,
 * which clears that handler and then removes the fragment with an animation.
 */
package app.sample.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import interfaces.BackHandler;
import app.notify.FragmentNavigator;
import app.notify.NetworkHelper;
import app.sample.R;
import app.sample.activitys.MenuActivity;

public class RulesFragment extends Fragment implements BackHandler {
    private TextView titleText;
    private TextView privacyPolicyLink;
    private TextView ugcLink;
    private LinearLayout backButton;
    private FragmentNavigator navigator;
    private PolicyModel policyModel;

    /**
     * The handler is cleared before removal, so a later back press is not sent to a fragment that
     * is leaving.
     */
    private void navigateBack() {
        MenuActivity menuActivity = (MenuActivity) getActivity();
        menuActivity.setBackPressHandler(null);
        navigator.removeWithAnimation(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rule, container, false);
        titleText = view.findViewById(R.id.name_bar);
        backButton = view.findViewById(R.id.actionbar_back_btn);
        privacyPolicyLink = view.findViewById(R.id.privacy_policy_link_tv);
        ugcLink = view.findViewById(R.id.UGC_link_tv);
        navigator = new FragmentNavigator(getContext());
        policyModel = new PolicyModel();
        // The title comes from a string resource, so it follows the app's locale.
        titleText.setText(getResources().getString(R.string.privacy_policy_rules));
        privacyPolicyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new helper is built on each tap, using the context at click time.
                NetworkHelper netHelper = new NetworkHelper(getContext());
                netHelper.openUrl(getResources().getString(R.string.privacy_policy_url));
            }
        });
        ugcLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkHelper netHelper = new NetworkHelper(getContext());
                netHelper.openUrl(getResources().getString(R.string.UGC_url));
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateBack();
            }
        });
        // Registration happens only here and is cleared only in navigateBack, so leaving by any
        // other path keeps this fragment as the handler.
        MenuActivity menuActivity = (MenuActivity) getActivity();
        menuActivity.setBackPressHandler(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }
}

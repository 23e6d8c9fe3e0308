package app.notify;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.sample.R;

public class FragmentNavigator {

    Context context;
    String language;

    public FragmentNavigator(Context context) {
        this.context = context;
        // The saved language is read once, at construction.
        language = LocaleHelper.getSavedLanguage(context);
    }

    public void replaceWithAnimation(Fragment newFragment, int container) {
        // The context must be an androidx.fragment.app.FragmentActivity, or the cast throws a
        // ClassCastException.
        FragmentTransaction transaction = ((androidx.fragment.app.FragmentActivity) context).getSupportFragmentManager().beginTransaction();

        // Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack so the user can navigate back
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        transaction.add(container, newFragment);

        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void replace(Fragment newFragment, int container) {
        FragmentTransaction transaction = ((androidx.fragment.app.FragmentActivity) context).getSupportFragmentManager().beginTransaction();

        transaction.replace(container, newFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void removeWithAnimation(Fragment fragment) {
        FragmentTransaction transaction = ((androidx.fragment.app.FragmentActivity) context).getSupportFragmentManager().beginTransaction();

        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        transaction.remove(fragment);

        transaction.commit();
    }
}

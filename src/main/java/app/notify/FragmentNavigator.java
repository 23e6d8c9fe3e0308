package app.notify;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.r_2;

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
        // The context must be an androidx.fragment.app.d_2, or the cast throws a
        // ClassCastException.
        r_2 transaction = ((androidx.fragment.app.d_2) context).y().m();

        // Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack so the user can navigate back
        transaction.t(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        transaction.b(container, newFragment);

        transaction.h(null);
        transaction.i();
    }

    public void replace(Fragment newFragment, int container) {
        r_2 transaction = ((androidx.fragment.app.d_2) context).y().m();

        transaction.r(container, newFragment);
        transaction.h(null);
        transaction.i();
    }

    public void addWithAnimation(Fragment newFragment) {
        r_2 transaction = ((androidx.fragment.app.d_2) context).y().m();

        transaction.t(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        transaction.q(newFragment);

        transaction.i();
    }
}

/*
 * Bound in landscape to the search text view. It opens a SearchFragment prefilled with the current
 * search text and main-menu pair and passes results to SearchResultCallback2, which updates the
 * fragment's filters, search UI and list. The fragment's searchArgs is replaced on every click.
 */
package app.sample.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

class SearchClickListener2 implements View.OnClickListener {
    final BookmarkProductFragment fragment;
    final int orientation;

    SearchClickListener2(BookmarkProductFragment fragment, int orientation) {
        this.fragment = fragment;
        this.orientation = orientation;
    }

    @Override
    public void onClick(View v) {
        String curSearchText = fragment.searchTextView.getText().toString().trim();
        SearchFragment searchFragment = new SearchFragment();
        fragment.searchArgs = new Bundle();
        fragment.searchArgs.putString("search_text", curSearchText);
        fragment.searchArgs.putString("search_main_menu_id", fragment.mainMenuId);
        fragment.searchArgs.putString("search_main_menu_title", fragment.mainMenuTitle);
        searchFragment.setArguments(fragment.searchArgs);

        FragmentTransaction fragmentTransaction = ((FragmentActivity) fragment.getContext()).getSupportFragmentManager().beginTransaction();

        // When a fragment tagged "searchFragment" already exists, nothing new is shown, yet the
        // listener is still set on the instance created here.
        if (fragment.getParentFragmentManager().findFragmentByTag("searchFragment") == null) {
            searchFragment.show(fragmentTransaction, "searchFragment");
        }
        // set listener
        searchFragment.setSearchListener(new SearchResultCallback2(this));
    }
}

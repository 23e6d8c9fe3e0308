/*
 * Opens a SearchFragment dialog prefilled with the fragment's current search text and main-menu
 * pair. Results are passed to a SearchResultCallback, which writes them back into the
 * BookmarkProductFragment and reloads its list. The fragment's searchArgs is replaced on every
 * click.
 */
package app.sample.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

/**
 * 搜索点击监听器
 */
class SearchClickListener implements View.OnClickListener {
    final BookmarkProductFragment fragment;
    final int orientation;

    SearchClickListener(BookmarkProductFragment fragment, int orientation) {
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

        // The dialog is shown only when the parent manager has no fragment tagged
        // "searchFragment", but the listener is attached to the new instance in either case.
        if (fragment.getParentFragmentManager().findFragmentByTag("searchFragment") == null) {
            searchFragment.show(fragmentTransaction, "searchFragment");
        }

        searchFragment.setSearchListener(new SearchResultCallback(this));
    }
}

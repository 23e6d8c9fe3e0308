package app.sample.fragments;

/**
 * Applies a search from the landscape search text. Unlike the other callbacks, it does not call
 * keyboardHelper.hideKeyboard.
 */
class SearchResultCallback2 implements SearchFragment.OnSearchListener {
    final SearchClickListener2 listener;

    SearchResultCallback2(SearchClickListener2 listener) {
        this.listener = listener;
    }

    @Override
    public void onSearch(String searchText, Boolean deleteCurrentState) {
        // The main menu pair is kept only when deleteCurrentState is true. The category is always
        // cleared.
        if (!deleteCurrentState) {
            listener.fragment.mainMenuId = "";
            listener.fragment.mainMenuTitle = "";
        }
        listener.fragment.searchText = searchText;
        listener.fragment.categoryTitle = "";
        listener.fragment.categoryId = "";
        // manage ui
        listener.fragment.updateSearchUi(listener.orientation);
        // reset adapter
        listener.fragment.resetList();
    }
}

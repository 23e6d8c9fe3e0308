/*
 * Applies a search chosen in the dialog opened by SearchClickListener. The main-menu pair is kept
 * only when deleteCurrentState is true, and the category fields are always cleared. The keyboard
 * is then hidden, and updateSearchUi and resetList run in that order.
 */
package app.sample.fragments;

/**
 * 搜索结果回调
 */
class SearchResultCallback implements SearchFragment.OnSearchListener {
    final SearchClickListener listener;

    SearchResultCallback(SearchClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSearch(String searchText, Boolean deleteCurrentState) {
        if (!deleteCurrentState) {
            listener.fragment.mainMenuId = "";
            listener.fragment.mainMenuTitle = "";
        }
        listener.fragment.searchText = searchText;
        listener.fragment.categoryTitle = "";
        listener.fragment.categoryId = "";
        // save
        listener.fragment.keyboardHelper.hideKeyboard(listener.fragment.getActivity());
        // manage ui
        listener.fragment.updateSearchUi(listener.orientation);
        // reset adapter
        listener.fragment.resetList();
    }
}

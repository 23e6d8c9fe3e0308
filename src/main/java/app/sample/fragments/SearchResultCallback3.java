package app.sample.fragments;

/**
 * 搜索结果回调
 */
class SearchResultCallback3 implements SearchFragment.OnSearchListener {
    final SearchClickListener3 listener;

    /**
     * Applies a search chosen from the portrait search text.
     */
    SearchResultCallback3(SearchClickListener3 listener) {
        this.listener = listener;
    }

    @Override
    public void onSearch(String searchText, Boolean deleteCurrentState) {
        // The main menu pair is kept only when deleteCurrentState is true. keyboardHelper.hideKeyboard runs
        // before the UI update and the list reset.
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

/*
 * Presents a search dialog with a query box and a list of past searches kept in LocalStore. The
 * dialog sits in the centre of the screen and is half the screen width in landscape. onCreateView
 * reads the menu id, the menu title and the starting text from the arguments, puts the text into
 * the NameHolder view model, and then calls initViews to bind the views, load the history and wire
 * the listeners. There are four ways to submit: the search icon after its click animation, a
 * keyboard action, the "search in category" row and the "search in all" row. Each one trims the
 * text, moves it to the end of the history, calls searchListener.onSearch and closes the dialog.
 * onDestroyView shows the menu again and calls the re-registration method of the fragment found in
 * nav_frame.
 */
package app.sample.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.RecentSearchAdapter;
import app.cart.LocalStore;
import app.notify.AnimationPlayer;
import app.notify.FragmentNavigator;
import app.notify.MenuVisibilityHelper;
import app.notify.SearchHistory;
import app.sample.R;
import app.sample.activitys.MenuActivity;
import app.viewmodel.NameHolder;
import interfaces.BackHandler;

import java.util.ArrayList;

/**
 * Implements BackHandler so that MenuActivity forwards back presses to closeSearch while this
 * fragment is registered.
 */
public class SearchFragment extends DialogFragment implements BackHandler {


    /**
     * Holds the current query for this fragment. It is updated on every keystroke and every
     * submit, and initViews reads the text back from it, not from searchText, so the text survives
     * when the views are rebuilt.
     */
    private NameHolder searchViewModel;
    private View rootView;
    private ImageView closeImage, searchImage;
    private EditText searchEditText;
    private TextView clearAllRecentText, searchInAllText, searchInCategoryText, categoryTitleText, nameBarText;
    private LinearLayout backButtonLayout;
    private RecyclerView recentSearchRecycler;
    private CoordinatorLayout recentSearchLayout;
    private RecentSearchAdapter recentSearchAdapter;
    private ConstraintLayout searchInCategoryLayout, searchInAllLayout;
    /**
     * Called without a null check by every submit path, so setSearchListener must be called before
     * the user can submit.
     */
    public OnSearchListener searchListener;
    /**
     * Used only in onDismiss, to hide the keyboard.
     */
    private SearchHistory keyboardHelper;
    /**
     * In-memory copy of the stored history; loadRecentSearches replaces it from the store, and
     * submits append to it.
     */
    private ArrayList<String> recentSearches;
    /**
     * Reassigned from open() on each use and closed again after each batch of calls.
     */
    private LocalStore searchHistoryDb;
    /**
     * The menu id and title default to "" and are never null; the category and all rows appear
     * only when both are non-empty.
     */
    private String searchText, mainMenuId, mainMenuTitle;
    private FragmentNavigator navigator;
    private MenuVisibilityHelper menuVisibilityHelper;


    /**
     * Removes the fragment and then clears the activity's back handler; every submit path and the
     * back button end here.
     */
    private void closeSearch() {
        navigator.removeWithAnimation(this);
        unregisterMenuFragment();
    }

    /**
     * Binds the views, fills them from the view model, builds the adapter, loads the history and
     * attaches the listeners. onConfigurationChanged calls it again on a freshly inflated layout,
     * which repeats all of this.
     */
    private void initViews(int orientation, View viewRoot) {

        searchEditText = viewRoot.findViewById(R.id.search_et);
        closeImage = viewRoot.findViewById(R.id.close_iv);
        searchImage = viewRoot.findViewById(R.id.search_iv);
        clearAllRecentText = viewRoot.findViewById(R.id.clear_all_recent_tv);
        recentSearchRecycler = viewRoot.findViewById(R.id.recent_search_rv);
        recentSearchLayout = viewRoot.findViewById(R.id.recent_search_cl);
        searchInCategoryLayout = viewRoot.findViewById(R.id.search_in_category_cl);
        searchInAllLayout = viewRoot.findViewById(R.id.search_in_all_cl);
        searchInAllText = viewRoot.findViewById(R.id.search_in_all_tv);
        searchInCategoryText = viewRoot.findViewById(R.id.search_in_category_tv);
        categoryTitleText = viewRoot.findViewById(R.id.category_title_tv);
        backButtonLayout = viewRoot.findViewById(R.id.actionbar_back_btn);
        nameBarText = viewRoot.findViewById(R.id.name_bar);
        nameBarText.setText(getResources().getString(R.string.search));

        menuVisibilityHelper = new MenuVisibilityHelper(getContext(), getActivity());
        menuVisibilityHelper.hideMenu();



        searchText = searchViewModel.getName();
        searchEditText.setText(searchText);
        // Puts the cursor after any prefilled text; for "shoes" the selection index is 5.
        searchEditText.setSelection(searchEditText.getText().length());
        searchInAllText.setText(searchText);
        searchInCategoryText.setText(searchText);
        categoryTitleText.setText(mainMenuTitle);
        recentSearchRecycler.setHasFixedSize(true);
        // Must run before loadRecentSearches, which adds the loaded entries into
        // recentSearchAdapter.
        setupRecentAdapter();

        loadRecentSearches();

        // Text made only of spaces counts as empty after trimming, so the close icon stays hidden
        // for it.
        if (!searchEditText.getText().toString().trim().equals(""))
            closeImage.setVisibility(View.VISIBLE);
        else
            closeImage.setVisibility(View.GONE);


        // The category and all rows replace the history only when there is non-blank text and both
        // the menu id and title are set; otherwise the history is shown.
        if (!searchEditText.getText().toString().trim().equals("") && !mainMenuId.equals("") && !mainMenuTitle.equals("")) {
            searchInCategoryLayout.setVisibility(View.VISIBLE);
            searchInAllLayout.setVisibility(View.VISIBLE);
            recentSearchLayout.setVisibility(View.INVISIBLE);
        } else {
            searchInCategoryLayout.setVisibility(View.GONE);
            searchInAllLayout.setVisibility(View.GONE);
            recentSearchLayout.setVisibility(View.VISIBLE);
        }

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Stores the trimmed text, so "  tv " is kept as "tv".
                searchViewModel.setName(s.toString().trim());
                if (!s.toString().trim().equals("")) {
                    searchInAllText.setText(s.toString().trim());
                    searchInCategoryText.setText(s.toString().trim());
                    closeImage.setVisibility(View.VISIBLE);
                    recentSearchLayout.setVisibility(View.INVISIBLE);
                    if (!mainMenuId.equals("") && !mainMenuTitle.equals("")) {
                        searchInCategoryLayout.setVisibility(View.VISIBLE);
                        searchInAllLayout.setVisibility(View.VISIBLE);
                    } else {
                        searchInCategoryLayout.setVisibility(View.GONE);
                        searchInAllLayout.setVisibility(View.GONE);
                    }
                } else {
                    searchInCategoryLayout.setVisibility(View.GONE);
                    searchInAllLayout.setVisibility(View.GONE);
                    closeImage.setVisibility(View.GONE);
                    // When the box is empty, the history is shown only if it has at least one
                    // entry.
                    if (recentSearches.size() > 0)
                        recentSearchLayout.setVisibility(View.VISIBLE);
                    else
                        recentSearchLayout.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the text to "" also fires onTextChanged, which runs its empty branch and
                // hides the rows and the close icon.
                searchText = "";
                searchEditText.setText("");
                searchViewModel.setName(searchText);
                searchInCategoryLayout.setVisibility(View.GONE);
                searchInAllLayout.setVisibility(View.GONE);
            }
        });


        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationPlayer animation = new AnimationPlayer(getContext());
                animation.startAnimation(view, "click");

                animation.setCallback(new AnimationPlayer.AnimationCallback() {
                    @Override
                    public void onFinished(boolean finished) {
                        // Submits only when the click animation reports that it finished;
                        // otherwise the tap does nothing.
                        if (finished) {
                            searchText = searchEditText.getText().toString().trim();
                            searchViewModel.setName(searchText);
                            if (!searchText.equals("")) {
                                searchHistoryDb = searchHistoryDb.open();
                                try {
                                    // Removing any existing copy before inserting moves a repeated
                                    // query to the end: with history [a, b], submitting "a" gives
                                    // [b, a]. Errors from the store are ignored, and close still
                                    // runs afterwards.
                                    if (recentSearches.contains(searchText)) {
                                        recentSearches.remove(searchText);
                                        searchHistoryDb.deleteRecentSearch(searchText);
                                    }
                                    searchHistoryDb.insertRecentSearch(searchText);
                                    recentSearches.add(searchText);
                                } catch (Exception ignored) {
                                }
                                searchHistoryDb.close();
                            }

                            // A blank query skips the history but is still passed to the listener
                            // as "".
                            searchListener.onSearch(searchText, true);
                            closeSearch();
                        }
                    }
                });
            }
        });


        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Reacts to an Enter key event, the IME search action or the IME done action. It
                // returns true only for these, so other actions keep their default handling.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_SEARCH) || actionId == EditorInfo.IME_ACTION_DONE) {
                    handled = true;
                    searchText = searchEditText.getText().toString().trim();
                    searchViewModel.setName(searchText);
                    if (!searchText.equals("")) {
                        searchHistoryDb = searchHistoryDb.open();
                        try {
                            if (recentSearches.contains(searchText)) {
                                recentSearches.remove(searchText);
                                searchHistoryDb.deleteRecentSearch(searchText);
                            }
                            searchHistoryDb.insertRecentSearch(searchText);
                            recentSearches.add(searchText);
                        } catch (Exception ignored) {
                        }
                        searchHistoryDb.close();
                    }

                    searchListener.onSearch(searchText, true);
                    closeSearch();
                }
                return handled;
            }
        });


        clearAllRecentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationPlayer animation = new AnimationPlayer(getContext());
                animation.startAnimation(view, "click");

                animation.setCallback(new AnimationPlayer.AnimationCallback() {
                    @Override
                    public void onFinished(boolean finished) {
                        if (finished) {
                            // Clearing the history needs confirmation. "Yes" empties the store and
                            // the list, hides the history and attaches a fresh empty adapter;
                            // "Cancel" only closes the dialog.
                            AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getContext());
                            confirmDialog.setTitle(getContext().getResources().getString(R.string.confirm_delete));
                            confirmDialog.setMessage(getContext().getResources().getString(R.string.delete_sure));
                            confirmDialog.setPositiveButton(getContext().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        searchHistoryDb = searchHistoryDb.open();
                                        searchHistoryDb.clearRecentSearches();
                                        recentSearches.clear();
                                        recentSearchLayout.setVisibility(View.INVISIBLE);
                                        recentSearchAdapter.clear();
                                        setupRecentAdapter();
                                        searchHistoryDb.close();
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                            confirmDialog.create();
                            confirmDialog.setNegativeButton(getContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            confirmDialog.show();
                        }
                    }
                });
            }
        });


        searchInCategoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchText = searchEditText.getText().toString().trim();
                searchViewModel.setName(searchText);
                if (!searchText.equals("")) {
                    searchHistoryDb = searchHistoryDb.open();
                    try {
                        if (recentSearches.contains(searchText)) {
                            recentSearches.remove(searchText);
                            searchHistoryDb.deleteRecentSearch(searchText);
                        }
                        searchHistoryDb.insertRecentSearch(searchText);
                        recentSearches.add(searchText);
                    } catch (Exception ignored) {
                    }
                    searchHistoryDb.close();
                }
                // The category row submits with searchInCategory true, the same as the icon and
                // keyboard paths.
                searchListener.onSearch(searchText, true);
                closeSearch();
            }
        });


        searchInAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchText = searchEditText.getText().toString().trim();
                searchViewModel.setName(searchText);
                if (!searchText.equals("")) {
                    searchHistoryDb = searchHistoryDb.open();
                    try {
                        if (recentSearches.contains(searchText)) {
                            recentSearches.remove(searchText);
                            searchHistoryDb.deleteRecentSearch(searchText);
                        }
                        searchHistoryDb.insertRecentSearch(searchText);
                        recentSearches.add(searchText);
                    } catch (Exception ignored) {
                    }
                    searchHistoryDb.close();
                }
                // Only the "search in all" row passes false, so the listener searches without the
                // category filter.
                searchListener.onSearch(searchText, false);
                closeSearch();
            }
        });


        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSearch();
            }
        });

        // Registering here as well means that views rebuilt by onConfigurationChanged still route
        // back presses to this fragment.
        registerMenuFragment();


    }

    /**
     * The second argument tells the receiver whether to limit the search to the category from the
     * arguments.
     */
    public interface OnSearchListener {
        void onSearch(String text, Boolean searchInCategory);
    }


    /**
     * Loads the history into recentSearches and the adapter, and sets whether the history is
     * visible. Any exception from the store or a cursor skips the remaining steps of this method.
     */
    private void loadRecentSearches() {

        searchHistoryDb = searchHistoryDb.open();

        try {
            // Drop the oldest entry once more than ten are stored
            Cursor recentSearchesIDs = searchHistoryDb.getRecentSearches();
            // Deletes at most one row per call, the first row of the cursor, matched by the value
            // in column 1; 13 stored rows become 12.
            if (recentSearchesIDs.getCount() > 10) {
                recentSearchesIDs.moveToFirst();
                String id = recentSearchesIDs.getString(1);
                searchHistoryDb.deleteRecentSearch(id);
            }
            recentSearchesIDs.close();

            Cursor recentSearchesCursor = searchHistoryDb.getRecentSearches();
            if (recentSearchesCursor.getCount() > 0) {
                // Reads the rows from the last to the first and appends each one, so the list
                // order is the reverse of the cursor order: rows [x, y, z] give [z, y, x]. With no
                // rows, the list is left as it was.
                recentSearchesCursor.moveToLast();
                recentSearches = new ArrayList<>();
                int index = 0;
                while (!recentSearchesCursor.isBeforeFirst()) {
                    String search = recentSearchesCursor.getString(1);
                    recentSearches.add(index, search);
                    index++;
                    recentSearchesCursor.moveToPrevious();
                }
            }
            recentSearchesCursor.close();
            searchHistoryDb.close();
            recentSearchAdapter.addAll(recentSearches);
            if (recentSearches.size() > 0) {
                recentSearchLayout.setVisibility(View.VISIBLE);
            } else {
                recentSearchLayout.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Always creates a new empty adapter and attaches it; it is used both at setup and after the
     * history is cleared.
     */
    private void setupRecentAdapter() {
        recentSearchAdapter = new RecentSearchAdapter(getContext(), new ArrayList<String>());

        recentSearchAdapter.setListener(new RecentSearchAdapter.RecentSearchListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Tapping an entry only fills the query box. The resulting onTextChanged updates
                // the view model and shows the rows, but nothing is submitted until the user acts.
                searchText = recentSearchAdapter.getItem(position);
                searchEditText.setText(searchText);
            }

            @Override
            public void onItemLongClick(int position, View view) {

            }
        });


        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext().getApplicationContext(), LinearLayoutManager.VERTICAL, false);

        recentSearchRecycler.setLayoutManager(layoutManager);
        recentSearchRecycler.setItemAnimator(new DefaultItemAnimator());
        recentSearchRecycler.setAdapter(recentSearchAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets a back press or a touch outside the dialog cancel it, which ends in onDismiss.
        setCancelable(true);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_search, container, false);

        // Scoped to this fragment, so the query is kept as long as this fragment instance lives.
        searchViewModel = new ViewModelProvider(this).get(NameHolder.class);


        navigator = new FragmentNavigator(getContext());
        searchHistoryDb = new LocalStore(getContext());
        recentSearches = new ArrayList<>();
        keyboardHelper = new SearchHistory(getContext());

        // Non-null defaults keep the equals("") checks in initViews from failing. getString with a
        // default also returns "" when a key is present but holds null.
        searchText = "";
        mainMenuId = "";
        mainMenuTitle = "";


        Bundle receivedBundle = getArguments();
        if (receivedBundle != null && !getArguments().isEmpty()) {
            for (String key : getArguments().keySet()) {
                switch (key) {
                    case "search_main_menu_id": {
                        mainMenuId = receivedBundle.getString(key, "");
                        break;
                    }
                    case "search_main_menu_title": {
                        mainMenuTitle = receivedBundle.getString(key, "");
                        break;
                    }
                    case "search_text": {
                        searchText = receivedBundle.getString("search_text", "");
                        break;
                    }
                }
            }
        }

        Log.d("menu", "mainMenuIdHolder" + mainMenuId);
        Log.d("menu", "mainMenuTitleHolder" + mainMenuTitle);


        // Seeds the view model with the argument text before initViews reads it back.
        searchViewModel.setName(searchText);

        int orientation = getResources().getConfiguration().orientation;
        initViews(orientation, rootView);
        registerMenuFragment();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Looks up the fragment found in nav_frame and calls the re-registration method for its
        // type; a fragment of any type not listed here gets no call.
        Fragment fragment = ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentById(R.id.nav_frame);

        menuVisibilityHelper.showMenuIfPortrait();

        if (fragment instanceof ProductListFragment) {
            ProductListFragment currentFragment = (ProductListFragment) fragment;
            currentFragment.updateNavigation();
        } else if (fragment instanceof OrderListFragment) {
            OrderListFragment currentFragment = (OrderListFragment) fragment;
            currentFragment.registerWithMenu();
        } else if (fragment instanceof FairFragment) {
            FairFragment currentFragment = (FairFragment) fragment;
            currentFragment.registerWithActivity();
        } else if (fragment instanceof VideoDetailFragment) {
            VideoDetailFragment currentFragment = (VideoDetailFragment) fragment;
            currentFragment.registerActivityListener();
        } else if (fragment instanceof CatalogFragment) {
            CatalogFragment currentFragment = (CatalogFragment) fragment;
            currentFragment.enableMenuCallback();
        } else if (fragment instanceof PostDetailFragment) {
            PostDetailFragment currentFragment = (PostDetailFragment) fragment;
            currentFragment.registerWithMenu();
        } else if (fragment instanceof InvoiceListFragment) {
            InvoiceListFragment currentFragment = (InvoiceListFragment) fragment;
            currentFragment.attachToMenu();
        } else if (fragment instanceof PostsImageGridFragment) {
            PostsImageGridFragment currentFragment = (PostsImageGridFragment) fragment;
            currentFragment.attachToMenu();
        } else if (fragment instanceof PostsFragment) {
            PostsFragment currentFragment = (PostsFragment) fragment;
            currentFragment.updateMenuListener();
        } else if (fragment instanceof RelatedProductFragment) {
            RelatedProductFragment currentFragment = (RelatedProductFragment) fragment;
            currentFragment.attachToActivity();
        }

    }

    public void unregisterMenuFragment() {

        ((app.sample.activitys.MenuActivity) getActivity()).setBackPressHandler(null);
    }


    /**
     * Sizes the dialog window to the full screen height and centres it. In landscape it is half
     * the screen width, for example 1200 px on a screen 2400 px wide; in portrait it fills the
     * width.
     */
    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        Window window = getDialog().getWindow();
        if (window != null) {
            int orientation = getResources().getConfiguration().orientation;
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = orientation == Configuration.ORIENTATION_LANDSCAPE ? width / 2 : WindowManager.LayoutParams.MATCH_PARENT;
            params.height = height;
            window.setAttributes(params);
        }
    }

    public void registerMenuFragment() {
        ((MenuActivity) getActivity()).setBackPressHandler(this);
    }

    public void setSearchListener(OnSearchListener listener) {
        searchListener = listener;
    }

    @Override
    public void onBackPressed() {
        closeSearch();
    }


    /**
     * Inflates the layout again into the existing root view, reapplies the window size through
     * onStart and rebinds through initViews. The view model supplies the query, so the typed text
     * survives the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup container = (ViewGroup) getView();
        container.removeAllViewsInLayout();
        rootView = inflater.inflate(R.layout.fragment_search, container);
        onStart();
        initViews(getResources().getConfiguration().orientation, rootView);
    }

    /**
     * keyboardHelper runs before the base dismissal.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        keyboardHelper.hideKeyboard(getActivity());
        super.onDismiss(dialog);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns the base dialog unchanged; the window size and position are applied later in
        // onStart.
        return super.onCreateDialog(savedInstanceState);
    }


}

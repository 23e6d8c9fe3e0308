/*
 * Shows a three-level category picker (header, main, sub) as a bottom sheet, with one ViewPager2
 * page per level and tabs that track them. Child pages report choices through a single
 * SelectionListener, set in setupPager. A choice either moves forward, dropping the deeper pages
 * and adding one for the new level, or goes back to an earlier level, or sends the chosen path to
 * the SubmitListener. The header and main ids and names are the shared state that the level
 * handler, the tab titles and the submit calls all read. While it is shown, the sheet registers
 * itself with MenuActivity as the back-press handler, so Back steps to the previous tab before
 * leaving.
 */
package app.sample.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.adapters.PagerFragmentAdapter;
import interfaces.BackHandler;
import app.notify.FragmentNavigator;
import app.sample.R;
import app.sample.activitys.MenuActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;

public class CategoryContainerFragment extends com.google.android.material.bottomsheet.BottomSheetDialogFragment implements BackHandler
{
	/**
	 * Holds the pages in level order: index 0 is the header list, 1 the main list and 2 the sub
	 * list. Pages past the current level are removed whenever an earlier level changes.
	 */
	private PagerFragmentAdapter pagerAdapter;
	private ViewPager2 pager;
	private TabLayout tabs;

	/**
	 * Index of the last selected tab, written by the tab listener and read by goToPreviousTab to
	 * decide whether Back moves a tab left or leaves the picker.
	 */
	public int tabPosition;
	/**
	 * The header and main ids and names form the chosen path. An empty string means nothing is
	 * chosen at that level, and the names also supply the titles of tabs 1 and 2.
	 */
	public String headerId;
	public String headerName;
	public String mainId;
	public String mainName;
	public String menuTag;
	public SelectionListener selectionListener;
	/**
	 * The submit listener is called without a null check on every "select_" level, so the caller
	 * must set it before the user can pick anything.
	 */
	public SubmitListener submitListener;
	private FragmentNavigator navigator;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Lets Back or a touch outside the sheet dismiss the dialog.
		setCancelable(true);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_view_category_tabs, container, false);
		pager = view.findViewById(R.id.container);
		tabs = view.findViewById(R.id.tabs);
		// The adapter must be attached first, because TabLayoutMediator.attach throws when the
		// pager has no adapter.
		setupPager(pager);
		// tab titles follow the selected header and main category
		new com.google.android.material.tabs.TabLayoutMediator(tabs, pager, true, new com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy() {
			@Override
			public void onConfigureTab(TabLayout.Tab tab, int position) {
				String text = "";
				switch (position) {
					case 0:
						text = getResources().getString(R.string.job_category);
						break;
					case 1:
						text = headerName;
						break;
					case 2:
						text = mainName;
						break;
					// Positions past 2 keep their default text, since only three levels exist.
					default:
						return;
				}
				tab.setText(text);
			}
		}).attach();
		tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
		// From API 23 the color lookup takes the context theme. Older versions use the
		// single-argument form.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			tabs.setTabTextColors(getResources().getColor(R.color.black, getContext().getTheme()), getResources().getColor(R.color.red_500, getContext().getTheme()));
			tabs.setSelectedTabIndicatorColor(getResources().getColor(R.color.red_500, getContext().getTheme()));
		} else {
			tabs.setTabTextColors(getResources().getColor(R.color.black), getResources().getColor(R.color.red_500));
			tabs.setSelectedTabIndicatorColor(getResources().getColor(R.color.red_500));
		}
		// These fields are reset to empty strings so that the equals checks in the selection
		// handler compare against "" instead of null.
		tabPosition = 0;
		headerId = "";
		mainId = "";
		headerName = "";
		mainName = "";
		menuTag = MenuActivity.shopId;

		navigator = new FragmentNavigator(getContext());
		// Each tab selection registers this sheet as the back handler again, so it stays in charge
		// of Back even after another screen has cleared the handler.
		tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabReselected(TabLayout.Tab tab) {}
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {}
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				tabPosition = tab.getPosition();
				registerWithMenu();
			}
		});
		// After 100 ms on this thread's looper, the first tab and page are forced, so the sheet
		// opens on the header list.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				tabs.getTabAt(0).select();
				pager.setCurrentItem(0);
			}
		}, 100);
		// A limit of 2 keeps every page within two positions of the current one alive, so all
		// three level pages keep their state while the user swipes.
		pager.setOffscreenPageLimit(2);
		registerWithMenu();
		return view;
	}
	// ##################################################################################
	// ##################################################################################
	@Override
	public void onDestroyView() {
		// The host must be a FragmentActivity. When the sheet's view goes away, a
		// ProductListFragment in nav_frame, if present, is told to update its navigation before
		// the view is torn down.
		Fragment fragment =((androidx.fragment.app.FragmentActivity)this.getContext()).getSupportFragmentManager().findFragmentById(R.id.nav_frame);
		ProductListFragment clz =(fragment instanceof ProductListFragment) ? (ProductListFragment)fragment : null;
		if( clz!=null) clz.updateNavigation();
		super.onDestroyView();
	}
	// ##################################################################################
	public void registerWithMenu(){
		((MenuActivity) getActivity()).setBackPressHandler(this);
	}
	// ##################################################################################
	// ##################################################################################
	private int getScreenWidth() {
		// Reads the default display's size in pixels. The context must be an Activity, or the cast
		// fails.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}
	// ##################################################################################
	private int getScreenHeight() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.heightPixels;
	}
	// ##################################################################################
	private void setupPager(ViewPager2 pager) {
		// The adapter is bound to the child fragment manager and this fragment's lifecycle, so the
		// level pages are owned by the sheet.
		pagerAdapter = new PagerFragmentAdapter(getChildFragmentManager(), getLifecycle());
		// pages are added going forward and removed going backward
		pagerAdapter.addFragment(new HeaderCategoryFragment(), getResources().getString(R.string.job_category));
		setSelectionListener(new CategoryContainerFragment.SelectionListener() {
			@Override
			public void onSelection(String id, String name, String level) {
				// A selection with an empty id or name is ignored, whatever its level.
				if(id.equals("") || name.equals("")) return;
				switch(level) {
					case "header":
						// Picking the same header again, matched by id or by name, keeps the
						// deeper pages and only moves to tab 1.
						if (headerId.equals(id) || headerName.equals(name)) {
							headerId = id;
							headerName = name;
							tabs.getTabAt(1).select();
							pager.setCurrentItem(1);
							break;
						}
						// A new header clears the main choice and removes the page at index 1 once
						// for each tab after the first. For example, pages [header, main, sub]
						// lose index 1 twice and become [header], then a new main page gives
						// [header, main].
						mainId = "";
						mainName = "";
						for (int i = 1; i < tabs.getTabCount(); i++)
							pagerAdapter.removeFragment(1);
						headerId = id;
						headerName = name;
						pagerAdapter.addFragment(new MainCategoryFragment(), name);
						pagerAdapter.notifyDataSetChanged();
						// Setting the adapter again makes the pager rebuild its pages from the
						// changed list before tab 1 is selected.
						pager.setAdapter(pagerAdapter);
						tabs.getTabAt(1).select();
						pager.setCurrentItem(1);
						break;
					case "main":
						// Same rule one level down: a repeated main choice only moves to tab 2.
						if (mainId.equals(id) || mainName.equals(name)) {
							mainId = id;
							mainName = name;
							tabs.getTabAt(2).select();
							pager.setCurrentItem(2);
							break;
						}
						// A new main choice removes every page from index 2 on, then adds a fresh
						// sub page for the new choice.
						for (int i = 2; i < tabs.getTabCount(); i++)
							pagerAdapter.removeFragment(2);
						mainId = id;
						mainName = name;
						pagerAdapter.addFragment(new CategorySubFragment(), name);
						pagerAdapter.notifyDataSetChanged();
						pager.setAdapter(pagerAdapter);
						tabs.getTabAt(2).select();
						pager.setCurrentItem(2);
						break;
					case "select_header":
						// Submitting at header level sends only the header pair with empty main
						// and sub fields and the tag "header", then closes the sheet.
						submitListener.onSubmit(id, name, "", "", "","", "header");
						dismiss();
						break;
					case "select_main":
						submitListener.onSubmit(headerId, headerName, id, name, "","", "main");
						dismiss();
						break;
					case "select_sub":
						// Submitting a sub sends the full path with the tag "sub" but leaves the
						// sheet open.
						submitListener.onSubmit(headerId, headerName, mainId, mainName, id,name, "sub");
						break;
					case "change_header": // to choose another header
						// Returns to the header list: drops every page after index 0 and clears
						// both the header and the main choice.
						for (int i = 1; i < tabs.getTabCount(); i++)
							pagerAdapter.removeFragment(1);
						headerId = "";
						headerName = "";
						mainId = "";
						mainName = "";
						pagerAdapter.notifyDataSetChanged();
						tabs.getTabAt(0).select();
						pager.setCurrentItem(0);
						break;
					case "change_main": // to choose another main
						// Returns to the main list: drops the sub page and clears only the main
						// choice, keeping the header.
						for (int i = 2; i < tabs.getTabCount(); i++)
							pagerAdapter.removeFragment(2);
						mainId = "";
						mainName = "";
						pagerAdapter.notifyDataSetChanged();
						tabs.getTabAt(1).select();
						pager.setCurrentItem(1);
						break;
					case "change_sub": // to choose another sub
						break;
				}
			}
		});
		// At first the pager holds only the header page.
		pagerAdapter.notifyDataSetChanged();
		pager.setAdapter(pagerAdapter);

	}
	// ##################################################################################
	// ##################################################################################
	@Override
	public void onPause() {
		super.onPause();
		SharedPreferences prefs = getContext().getSharedPreferences("name", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// The page index is written synchronously under fixed keys. onResume reads it back, with 0 as
		// the default.
		editor.putInt("INDEX_KEY_STRING", pager.getCurrentItem());
		editor.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences prefs = getContext().getSharedPreferences("name", Context.MODE_PRIVATE);
		// ViewPager2 clamps the stored index to the current page count. For example, a saved 2
		// with only the header page present lands on 0.
		pager.setCurrentItem(prefs.getInt("INDEX_KEY_STRING", 0));
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	// ##################################################################################
	// ##################################################################################
	public interface SelectionListener{
		/**
		 * The level is one of "header", "main", "select_header", "select_main", "select_sub",
		 * "change_header", "change_main" or "change_sub". Any other value does nothing.
		 */
		void onSelection(String id, String name, String level);
	}
	// ##################################################################################
	public void setSelectionListener(SelectionListener consolidationListener)
	{
		this.selectionListener = consolidationListener;
	}
	// ##################################################################################
	// ##################################################################################
	public interface SubmitListener{
		/**
		 * The last argument carries the submit level ("header", "main" or "sub"), not the menuTag
		 * field.
		 */
		void onSubmit(String headerId, String headerName, String mainId, String mainName, String subId, String subName,String menuTag);
	}
	// ##################################################################################
	public void setSubmitListener(CategoryContainerFragment.SubmitListener submitListener)
	{
		this.submitListener = submitListener;
	}
	// ##################################################################################
	// ##################################################################################
	@Override
	public void onBackPressed(){// implements BackHandler
		goToPreviousTab();
	}
	private void goToPreviousTab()
	{
		// Back from tab 2 selects tab 1, and from tab 1 selects tab 0.
		if (tabPosition > 0)
		{
			int prevTab = tabPosition - 1;
			tabs.getTabAt(prevTab).select();
			pager.setCurrentItem(prevTab);
		}
		else
		{
			((MenuActivity) getActivity()).setBackPressHandler(null); // unregistering the back press handler
			// On the first tab, Back gives up the handler role and pops the parent back stack, but
			// only when it has an entry.
			if (getParentFragmentManager().getBackStackEntryCount() > 0) getParentFragmentManager().popBackStack();
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The sheet's size is set once, when it is shown, and depends on orientation, so a
		// configuration change closes it instead of leaving a stale size.
		dismiss();
	}
	@Override
	public int getTheme() {
		return R.style.BottomSheetDialogTheme;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Sets the enter and exit animation on the dialog window before it is shown.
		dialog.getWindow().setWindowAnimations(R.style.BottomSheetDialogAnimation);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				com.google.android.material.bottomsheet.BottomSheetDialog bottomSheetDialog = (com.google.android.material.bottomsheet.BottomSheetDialog) dialog;
				FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
				if (bottomSheet != null)
				{
					// design_bottom_sheet is the container that BottomSheetDialog creates, and its
					// behavior controls the expand state.
					BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet); // from(bottomSheet);
					ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
					int dialogWidth = -1;
					int orientation = getResources().getConfiguration().orientation;
					if (layoutParams != null)
					{
						int height = getScreenHeight();
						int width = getScreenWidth();
						// Height is three quarters of the screen. Width is half the screen in
						// landscape, or the full width minus 80 px otherwise. For example,
						// 1080×1920 portrait gives 1000×1440, and 1920×1080 landscape gives
						// 960×810.
						layoutParams.height = height * 3 / 4;
						dialogWidth = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? width / 2 : width - 80;
						layoutParams.width = dialogWidth;
					}
					bottomSheet.setLayoutParams(layoutParams);
					// Opens fully expanded, so the whole sized sheet shows without a drag.
					behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
				}
			}
		});
		return dialog;
	}
	// ##################################################################################
	// ##################################################################################
}

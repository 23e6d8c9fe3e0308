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

import app.adapters.FragmentPagerAdapter;
import app.interfaces.BackHandler;
import app.notify.FragmentNavigator;
import app.sample.R;
import app.sample.activitys.MenuActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;

/**
 * Pager of up to three category levels: header, then main, then sub. Choosing at one level adds
 * the next level's page and drops any deeper ones, so page order always matches selection depth.
 * While this is the registered back handler, back presses step one tab left.
 */
public class CategoryContainerFragment extends com.google.android.material.bottomsheet.b_2 implements BackHandler
{
	private FragmentPagerAdapter pagerAdapter;
	private ViewPager2 pager;
	private TabLayout tabs;

	/**
	 * An empty id or name means nothing is chosen at that level. The selection listener ignores
	 * empty input, so empty values come only from the resets.
	 */
	public int tabPosition;
	public String headerId;
	public String headerName;
	public String mainId;
	public String mainName;
	public String menuTag;
	public SelectionListener selectionListener;
	public SubmitListener submitListener;
	private FragmentNavigator navigator;
	@Override
	public void C0(Bundle savedInstanceState)
	{
		super.C0(savedInstanceState);
		y2(true);
	}
	@Override
	public View G0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_view_category_tabs, container, false);
		pager = view.findViewById(R.id.container);
		tabs = view.findViewById(R.id.tabs);
		setupPager(pager);
		// tab titles follow the selected header and main category
		new com.google.android.material.tabs.e_2(tabs, pager, true, new com.google.android.material.tabs.e_2.b_2() {
			@Override
			public void a(TabLayout.f_2 tab, int position) {
				// Only three levels exist. Any other position returns early and keeps whatever
				// title the tab already has.
				String text = "";
				switch (position) {
					case 0:
						text = Q().getString(R.string.job_category);
						break;
					case 1:
						text = headerName;
						break;
					case 2:
						text = mainName;
						break;
					default:
						return;
				}
				tab.r(text);
			}
		}).a();
		tabs.setTabMode(0); // scrollable
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			tabs.Q(Q().getColor(R.color.black, v().getTheme()), Q().getColor(R.color.red_500, v().getTheme()));
			tabs.setSelectedTabIndicatorColor(Q().getColor(R.color.red_500, v().getTheme()));
		} else {
			tabs.Q(Q().getColor(R.color.black), Q().getColor(R.color.red_500));
			tabs.setSelectedTabIndicatorColor(Q().getColor(R.color.red_500));
		}
		// Selections are reset each time the view is built, so the pager restarts at the header
		// level with no header or main chosen.
		tabPosition = 0;
		headerId = "";
		mainId = "";
		headerName = "";
		mainName = "";
		menuTag = MenuActivity.shopId;

		navigator = new FragmentNavigator(v());
		tabs.h(new TabLayout.d_2() {
			@Override
			public void a(TabLayout.f_2 tab) {}
			@Override
			public void b(TabLayout.f_2 tab) {}
			@Override
			public void c(TabLayout.f_2 tab) {
				// Kept current so that back steps from the visible tab. Registering again takes
				// back presses over after another screen, or the first-tab back press, has cleared
				// the handler.
				tabPosition = tab.g();
				registerWithMenu();
			}
		});
		// Delayed 100 ms so the first tab is selected after the tabs wired above are in place. The
		// Handler is bound to the current thread's looper.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				tabs.B(0).l();
				pager.setCurrentItem(0);
			}
		}, 100);
		// A limit of 2 keeps all three possible pages alive, so returning to an earlier level does
		// not rebuild its list.
		pager.setOffscreenPageLimit(2);
		registerWithMenu();
		return view;
	}
	// ##################################################################################
	// ##################################################################################
	@Override
	public void J0() {
		// Only a ProductListFragment held in nav_frame is told to refresh its navigation. Any
		// other fragment there is left as it is.
		Fragment fragment =((androidx.fragment.app.d_2)this.v()).y().h0(R.id.nav_frame);
		ProductListFragment clz =(fragment instanceof ProductListFragment) ? (ProductListFragment)fragment : null;
		if( clz!=null) clz.updateNavigation();
		super.J0();
	}
	// ##################################################################################
	public void registerWithMenu(){
		((MenuActivity) o()).setBackPressHandler(this);
	}
	// ##################################################################################
	// ##################################################################################
	private int getScreenWidth() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) v()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		return width;
	}
	// ##################################################################################
	private int getScreenHeight() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) v()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int height = displayMetrics.heightPixels;
		return height;
	}
	// ##################################################################################
	private void setupPager(ViewPager2 pager) {
		pagerAdapter = new FragmentPagerAdapter(u(), a());
		// pages are added going forward and removed going backward
		pagerAdapter.addFragment(new HeaderCategoryFragment(), Q().getString(R.string.job_category));
		setSelectionListener(new CategoryContainerFragment.SelectionListener() {
			@Override
			public void onSelection(String id, String name, String level) {
				// This check applies to every level, so the change_* cases also need a non-empty
				// id and name to run.
				if(id.equals("") || name.equals("")) return;
				switch(level) {
					case "header":
						// A match on either id or name reuses the existing main page. It just
						// stores the new pair and does not rebuild the deeper pages.
						if (headerId.equals(id) || headerName.equals(name)) {
							headerId = id;
							headerName = name;
							tabs.B(1).l();
							pager.setCurrentItem(1);
							break;
						}
						// The old main choice belonged to the previous header, so it is cleared
						// before the page list is cut back.
						mainId = "";
						mainName = "";
						// The index stays at 1 because each removal shifts the deeper pages down
						// onto it.
						for (int i = 1; i < tabs.getTabCount(); i++)
							pagerAdapter.removeFragment(1);
						headerId = id;
						headerName = name;
						pagerAdapter.addFragment(new MainCategoryFragment(), name);
						pagerAdapter.l();
						// Setting the adapter again makes the pager rebuild from the changed page
						// list before it moves to the new tab.
						pager.setAdapter(pagerAdapter);
						tabs.B(1).l();
						pager.setCurrentItem(1);
						break;
					case "main":
						if (mainId.equals(id) || mainName.equals(name)) {
							mainId = id;
							mainName = name;
							tabs.B(2).l();
							pager.setCurrentItem(2);
							break;
						}
						for (int i = 2; i < tabs.getTabCount(); i++)
							pagerAdapter.removeFragment(2);
						mainId = id;
						mainName = name;
						pagerAdapter.addFragment(new CategorySubFragment(), name);
						pagerAdapter.l();
						pager.setAdapter(pagerAdapter);
						tabs.B(2).l();
						pager.setCurrentItem(2);
						break;
					case "select_header":
						// The last argument is the level tag: "header", "main" or "sub". Unused
						// slots are sent as empty strings. submitListener must be set before any
						// select_* selection arrives.
						submitListener.onSubmit(id, name, "", "", "","", "header");
						o2();
						break;
					case "select_main":
						submitListener.onSubmit(headerId, headerName, id, name, "","", "main");
						o2();
						break;
					case "select_sub":
						submitListener.onSubmit(headerId, headerName, mainId, mainName, id,name, "sub");
						break;
					case "change_header": // to choose another header
						for (int i = 1; i < tabs.getTabCount(); i++)
							pagerAdapter.removeFragment(1);
						headerId = "";
						headerName = "";
						mainId = "";
						mainName = "";
						pagerAdapter.l();
						tabs.B(0).l();
						pager.setCurrentItem(0);
						break;
					case "change_main": // to choose another main
						for (int i = 2; i < tabs.getTabCount(); i++)
							pagerAdapter.removeFragment(2);
						mainId = "";
						mainName = "";
						pagerAdapter.l();
						tabs.B(1).l();
						pager.setCurrentItem(1);
						break;
					case "change_sub": // to choose another sub
						break;
				}
			}
		});
		pagerAdapter.l();
		pager.setAdapter(pagerAdapter);

	}
	// ##################################################################################
	// ##################################################################################
	@Override
	public void S0() {
		super.S0();
		SharedPreferences prefs = v().getSharedPreferences("name", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// The page index is written synchronously under fixed keys. X0 reads it back, with 0 as
		// the default.
		editor.putInt("INDEX_KEY_STRING", pager.getCurrentItem());
		editor.commit();
	}

	@Override
	public void X0() {
		super.X0();
		SharedPreferences prefs = v().getSharedPreferences("name", Context.MODE_PRIVATE);
		// ViewPager2 clamps the index to the pages present. A saved 2 while only the header page
		// exists lands on 0.
		pager.setCurrentItem(prefs.getInt("INDEX_KEY_STRING", 0));
	}

	@Override
	public void Z0() {
		super.Z0();
	}

	// ##################################################################################
	// ##################################################################################
	public interface SelectionListener{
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
	public void onBack(){// implements BackHandler
		goToPreviousTab();
	}
	private void goToPreviousTab()
	{
		// tabPosition is the selected tab index. Tab 0 has nothing to its left, so there the
		// fragment stops handling back presses.
		if (tabPosition > 0)
		{
			int prevTab = tabPosition - 1;
			tabs.B(prevTab).l();
			pager.setCurrentItem(prevTab);
		}
		else
		{
			((MenuActivity) o()).setBackPressHandler(null); // unregistering the back press handler
			if (K().m0() > 0) K().V0();
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		o2();
	}
	@Override
	public int s2() {
		return R.style.BottomSheetDialogTheme;
	}
	@Override
	public Dialog t2(Bundle savedInstanceState) {
		Dialog dialog = super.t2(savedInstanceState);
		dialog.getWindow().setWindowAnimations(R.style.BottomSheetDialogAnimation);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				com.google.android.material.bottomsheet.a_2 bottomSheetDialog = (com.google.android.material.bottomsheet.a_2) dialog;
				FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
				if (bottomSheet != null)
				{
					BottomSheetBehavior<View> behavior = BottomSheetBehavior.k0(bottomSheet); // from(bottomSheet);
					ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
					// -1 is ViewGroup.LayoutParams.MATCH_PARENT. It is replaced whenever layout
					// params exist.
					int dialogWidth = -1;
					int orientation = Q().getConfiguration().orientation;
					if (layoutParams != null)
					{
						int height = getScreenHeight();
						int width = getScreenWidth();
						// The sheet is three quarters of the screen height. Its width is half the
						// screen in landscape (orientation 2) and the full width less 80 px
						// otherwise. For a 1080×2340 portrait screen: height 1755, width 1000.
						layoutParams.height = height * 3 / 4;
						dialogWidth = (orientation == 2) ? width / 2 : width - 80;
						layoutParams.width = dialogWidth;
					}
					bottomSheet.setLayoutParams(layoutParams);
					behavior.P0(3); // expanded
				}
			}
		});
		return dialog;
	}
	// ##################################################################################
	// ##################################################################################
}

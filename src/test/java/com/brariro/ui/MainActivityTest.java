/*
 * Starts the app through to the main screen before each test, then switches tabs by clicking them
 * and inspects the fragment in home_container. It covers the expandable insect list with its
 * letter index, the article and about pages as loaded HTML, and the search list. Each tap is
 * checked by the intent it starts.
 */
package com.brariro.ui;

import android.app.Fragment;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brariro.App;
import com.brariro.R;
import com.brariro.api.model.Category;
import com.brariro.api.model.Insect;
import com.brariro.ui.fragments.AboutFragment;
import com.brariro.ui.fragments.ArticleFragment;
import com.brariro.ui.fragments.HomeFragment;
import com.brariro.ui.fragments.SearchFragment;
import com.brariro.ui.insect.InsectDetailActivity;
import com.brariro.ui.search.Search1Activity;
import com.brariro.ui.search.Search2Activity;
import com.brariro.ui.search.SearchKeywordActivity;
import com.brariro.utils.FileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3, 4, 6, 7 and 13: the main screen's tabs and what each shows. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity main;

	@Before
	public void start() throws Exception {
		main = App.start();
	}

	/**
	 * A waitFor with a true condition runs the main looper once for 20 ms, which lets the fragment
	 * switch finish; the framework fragment manager is used because these are android.app
	 * fragments.
	 */
	private View tab(int id) throws Exception {
		main.findViewById(id).performClick();
		App.waitFor(() -> true);
		return main.getFragmentManager().findFragmentById(R.id.home_container).getView();
	}

	/**
	 * Returns the HTML last handed to the page's WebView.
	 */
	private String page(int id) throws Exception {
		return shadowOf((WebView) tab(id).findViewById(R.id.content)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void eachTabShowsItsFragment() throws Exception {
		int[] tabs = { R.id.tab_article, R.id.tab_search, R.id.tab_about, R.id.tab_home };
		Class<?>[] fragments = { ArticleFragment.class, SearchFragment.class, AboutFragment.class, HomeFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			tab(tabs[i]);
			Fragment shown = main.getFragmentManager().findFragmentById(R.id.home_container);
			assertEquals(fragments[i], shown.getClass());
		}
	}

	@Test
	public void homeListsSubCategoriesWithTheirInsectsAndTheIndexJumps() throws Exception {
		View home = tab(R.id.tab_home);
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.home_list);
		String groups = App.texts(list);
		// Each group row shows two names and an empty third text, hence the blank line after each
		// pair.
		assertTrue(groups, groups.matches("凤蝶科\nPapilionidae\n\n蛱蝶科\nNymphalidae\n\n瓢虫科\nCoccinellidae\n\n金龟科\nScarabaeidae\n\n"));

		// Clicking the fourth row expands group 3, whose two insects then appear under it with an
		// avatar decoded from the unpacked folder.
		list.getChildAt(3).performClick();
		assertTrue(list.isGroupExpanded(3));
		App.waitFor(() -> true);
		assertTrue(App.texts(list).contains("金龟科\nScarabaeidae\n\n独角仙\nAllomyrina dichotoma\n铜绿丽金龟\nAnomala corulenta\n"));
		assertNotNull(((ImageView) list.getChildAt(4 - list.getFirstVisiblePosition()).findViewById(R.id.home_item_bird_avatar)).getDrawable());
		list.getChildAt(3 - list.getFirstVisiblePosition()).performClick();
		assertFalse(list.isGroupExpanded(3));

		for (int group = 0; group < 4; group++) {
			list.expandGroup(group);
		}
		App.waitFor(() -> true);
		ListView index = (ListView) home.findViewById(R.id.index_list);
		// With every group expanded, the index holds one letter per section, two here.
		assertEquals("鳞\n鞘\n", App.texts(index));
		TextView hover = (TextView) home.findViewById(R.id.hover);
		// Pressing the second letter shows it in the hover view and scrolls the list so that its
		// section's first row, flat position 4, is on top; lifting the finger hides the hover
		// again.
		index.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(View.VISIBLE, hover.getVisibility());
		assertEquals("鞘", hover.getText().toString());
		App.waitFor(() -> true);
		assertEquals(4, list.getFirstVisiblePosition());
		index.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(View.GONE, hover.getVisibility());

		// The second insect of group 3 must open the detail screen with the insect whose id is i2.
		App.tapChild(list, 3, 1);
		Intent detail = App.next(main);
		assertEquals(InsectDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("i2", ((Insect) detail.getSerializableExtra(InsectDetailActivity.EXTRA_INSECT)).id);

		home.findViewById(R.id.search).performClick();
		assertEquals(SearchKeywordActivity.class.getName(), App.next(main).getComponent().getClassName());
		App.recycleGroupRow(list);
	}

	@Test
	public void articlesShowEveryTitleAndBodyWithImagesFromTheUnpackedFolder() throws Exception {
		String html = page(R.id.tab_article);
		assertTrue(html, html.matches(".*认识昆虫<br/><p>.*<img src=\"file://" + FileManager.FILE_UNZIPED_DIR
				+ "/images/article1.png\"/><br/><br/>野外观察<br/><p>.*"));
	}

	@Test
	public void aboutShowsTheAboutText() throws Exception {
		assertTrue(page(R.id.tab_about).contains("<p>昆虫图鉴是一本离线的昆虫野外手册, 收录常见昆虫的图片、形态与习性。</p>"));
	}

	@Test
	public void searchTabOpensThePictureSearchPerEntryAndTheFeatureSearch() throws Exception {
		View search = tab(R.id.tab_search);
		ListView list = (ListView) search.findViewById(R.id.search_list);
		assertEquals("按形态\n按栖境\n", App.texts(list));
		assertNotNull(((ImageView) list.getChildAt(1).findViewById(R.id.search_1_image)).getDrawable());
		// Tapping the second row must send that entry, not the first, to the picture search.
		App.tapRow(list, 1);
		Intent picture = App.next(main);
		assertEquals(Search1Activity.class.getName(), picture.getComponent().getClassName());
		assertEquals("按栖境", ((Category) picture.getSerializableExtra(Search1Activity.EXTRA_CATEGORY)).name);

		search.findViewById(R.id.search).performClick();
		assertEquals(Search2Activity.class.getName(), App.next(main).getComponent().getClassName());
	}
}

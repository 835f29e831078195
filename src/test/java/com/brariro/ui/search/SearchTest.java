/*
 * Checks the search screens reached from MainActivity against the test data: the keyword search,
 * browsing the Search tab's levels down to ExpandableCategoryListActivity, that category list, and
 * the feature search with Search2ResultActivity. start runs before each test, so each one begins
 * from its own MainActivity. Each tap's started Intent is taken with App.next. Where the next
 * screen is tested, that Intent is started with App.open. insectId checks that an Intent targets
 * InsectDetailActivity and returns the id of the insect it carries.
 */
package com.brariro.ui.search;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.brariro.App;
import com.brariro.R;
import com.brariro.api.model.Category;
import com.brariro.api.model.Insect;
import com.brariro.category.ExpandableCategoryListActivity;
import com.brariro.ui.MainActivity;
import com.brariro.ui.insect.InsectDetailActivity;
import com.hud.ProgressHUD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5, 8, 9 and 10: the keyword, picture and feature searches and the category list. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Set again by start before every test; all navigation in a test begins here.
	 */
	private MainActivity main;

	@Before
	public void start() throws Exception {
		main = App.start();
	}

	private static String insectId(Intent detail) {
		// Checking the target first means a tap that leads to the wrong screen fails here, before
		// the extra is cast.
		assertEquals(InsectDetailActivity.class.getName(), detail.getComponent().getClassName());
		return ((Insect) detail.getSerializableExtra(InsectDetailActivity.EXTRA_INSECT)).id;
	}

	@Test
	public void keywordSearchFindsInsectsByNameCaseIgnoredAndNothingForAnEmptyKeyword() throws Exception {
		main.findViewById(R.id.search).performClick();
		SearchKeywordActivity search = App.open(App.next(main), SearchKeywordActivity.class);
		EditText keyword = (EditText) search.findViewById(R.id.keyword);
		ListView list = (ListView) search.findViewById(R.id.search_list);
		// A keyword matching part of one insect's name yields one row, shown as its name and Latin
		// name, each followed by a newline.
		keyword.setText("金龟");
		App.waitFor(() -> true);
		assertEquals("铜绿丽金龟\nAnomala corulenta\n", App.texts(list));
		// The uppercase keyword still finds an insect; per the test name, matching ignores case.
		keyword.setText("BEETLE");
		App.waitFor(() -> true);
		assertEquals("独角仙\nAllomyrina dichotoma\n", App.texts(list));
		// Tapping the first result opens the detail of insect i1.
		App.tapRow(list, 0);
		assertEquals("i1", insectId(App.next(search)));
		// An empty keyword empties the list rather than listing every insect.
		keyword.setText("");
		App.waitFor(() -> true);
		assertEquals(0, list.getCount());
	}

	/** From the Search tab's first entry down to the category list of its leaf in the given row. */
	private Intent browse(int row) throws Exception {
		// The Search tab's list has to be shown before its first row can be tapped.
		main.findViewById(R.id.tab_search).performClick();
		App.waitFor(() -> true);
		App.tapRow((ListView) main.findViewById(R.id.search_list), 0);
		Search1Activity level = App.open(App.next(main), Search1Activity.class);
		ListView list = (ListView) level.findViewById(R.id.search_list);
		assertEquals("按形态\n甲虫\n有翅昆虫\n", App.texts(list));
		// Row 2 of the first level opens another Search1Activity level instead of a category list.
		// For row 2 the helper therefore goes one level down and taps that level's row 1. So
		// browse(2) ends at category c2, while browse(1) taps the first level directly.
		if (row == 2) {
			App.tapRow(list, 2);
			level = App.open(App.next(level), Search1Activity.class);
			list = (ListView) level.findViewById(R.id.search_list);
			assertEquals("有翅昆虫\n蝴蝶\n", App.texts(list));
			row = 1;
		}
		App.tapRow(list, row);
		// The last tap must start ExpandableCategoryListActivity. The Intent is returned
		// unstarted, so a caller can read its extra or open it.
		Intent categoryList = App.next(level);
		assertEquals(ExpandableCategoryListActivity.class.getName(), categoryList.getComponent().getClassName());
		return categoryList;
	}

	@Test
	public void browseByPictureGoesALevelDownThenToTheCategoryList() throws Exception {
		Category category = (Category) browse(2).getSerializableExtra(ExpandableCategoryListActivity.EXTRA_CATEGORY);
		assertEquals("c2", category.id);
		assertEquals("鳞翅目", category.name);
	}

	@Test
	public void categoryListShowsItsSubCategoriesWithTheirInsects() throws Exception {
		// browse(1) leads to the category titled as shown. Its two sub-categories are groups, each
		// listed as name and Latin name followed by an empty text.
		ExpandableCategoryListActivity categories = App.open(browse(1), ExpandableCategoryListActivity.class);
		assertEquals("鞘翅目\n", App.texts(categories.findViewById(R.id.title)));
		ExpandableListView list = (ExpandableListView) categories.findViewById(R.id.list);
		assertEquals("瓢虫科\nCoccinellidae\n\n金龟科\nScarabaeidae\n\n", App.texts(list));
		// getChildAt(1) is the second group only while the first is collapsed. Clicking it expands
		// it, so its two insects follow it in the list.
		list.getChildAt(1).performClick();
		App.waitFor(() -> true);
		assertTrue(App.texts(list).endsWith("金龟科\nScarabaeidae\n\n独角仙\nAllomyrina dichotoma\n铜绿丽金龟\nAnomala corulenta\n"));
		// The first insect of the expanded second group is i1.
		App.tapChild(list, 1, 0);
		assertEquals("i1", insectId(App.next(categories)));
		App.recycleGroupRow(list);
	}

	@Test
	public void featureSearchKeepsOnlyTheCategoriesHoldingEverySelectedFeature() throws Exception {
		// On the Search tab the search button opens the feature list, which shows four rows.
		main.findViewById(R.id.tab_search).performClick();
		App.waitFor(() -> true);
		main.findViewById(R.id.search).performClick();
		Search2Activity features = App.open(App.next(main), Search2Activity.class);
		ListView list = (ListView) features.findViewById(R.id.search_list);
		assertEquals("\n前翅为硬鞘翅\n\n有翅\n\n虹吸式口器\n\n咀嚼式口器\n", App.texts(list));

		// The more button of row 1 shows an alert with that feature's name and explanation.
		list.getChildAt(1).findViewById(R.id.search_more).performClick();
		AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(App.texts(more.getWindow().getDecorView()).contains("有翅:\n成虫具有翅\n"));
		more.dismiss();

		// Searching with nothing chosen starts no activity and opens no new dialog; the latest
		// dialog is still the dismissed alert.
		features.findViewById(R.id.search).performClick();
		App.waitFor(() -> true);
		assertNull(shadowOf(features).getNextStartedActivity());
		assertEquals(more, ShadowDialog.getLatestDialog());

		// Row 0 is clicked twice and rows 1 and 2 once each. The single result expected, c2, is
		// the category holding every feature left chosen.
		for (int row : new int[] { 0, 0, 1, 2 }) {
			list.getChildAt(row).performClick();
		}
		features.findViewById(R.id.search).performClick();
		// While the search runs, a ProgressHUD shows its message. It has been dismissed by the
		// time the result Intent is taken.
		Dialog hud = ShadowDialog.getLatestDialog();
		assertTrue(hud instanceof ProgressHUD);
		assertEquals("搜索中\n", App.texts(hud.getWindow().getDecorView()));
		Intent found = App.next(features);
		assertFalse(hud.isShowing());
		// The matching categories travel as one serializable List extra; here there is exactly
		// one, c2.
		@SuppressWarnings("unchecked")
		List<Category> categories = (List<Category>) found.getSerializableExtra(Search2ResultActivity.EXTRA_CATEGORIES);
		assertEquals(1, categories.size());
		assertEquals("c2", categories.get(0).id);

		// The result screen lists c2's two sub-categories as groups. Expanding the second and
		// tapping its first child opens insect i5.
		Search2ResultActivity result = App.open(found, Search2ResultActivity.class);
		ExpandableListView groups = (ExpandableListView) result.findViewById(R.id.home_list);
		assertEquals("凤蝶科\nPapilionidae\n\n蛱蝶科\nNymphalidae\n\n", App.texts(groups));
		groups.getChildAt(1).performClick();
		App.waitFor(() -> true);
		App.tapChild(groups, 1, 0);
		assertEquals("i5", insectId(App.next(result)));
		App.recycleGroupRow(groups);
	}
}

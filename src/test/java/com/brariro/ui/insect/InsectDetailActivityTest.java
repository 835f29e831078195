/*
 * Drives the insect detail screen the way a user reaches it from the Home list, and checks its
 * text fields, icon rows, size pictures, photo gallery with caption and dots, and the photo pager
 * it opens. Each test gets the screen from detail, which starts MainActivity, expands a Home group
 * and taps a child. pager then taps a gallery page to start PhotoPagerActivity. The expected
 * values come from the test data: group 3, child 0 is insect i1 with three images, and group 2,
 * child 0 is an insect shown without images.
 */
package com.brariro.ui.insect;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brariro.App;
import com.brariro.R;
import com.brariro.api.model.Insect;
import com.brariro.ui.MainActivity;
import com.brariro.utils.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;

import me.relex.circleindicator.CircleIndicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11 and 12: the insect's detail screen and its photo pager. */
@RunWith(RobolectricTestRunner.class)
public class InsectDetailActivityTest {

	/** The detail screen of an insect tapped in the Home list. */
	private static InsectDetailActivity detail(int group, int child) throws Exception {
		// A group's child rows exist only once the group is expanded, so expanding it must come
		// before the tap. App.next(main) yields the Intent the tap led to, and App.open turns it
		// into a running InsectDetailActivity.
		MainActivity main = App.start();
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.home_list);
		list.expandGroup(group);
		App.waitFor(() -> true);
		App.tapChild(list, group, child);
		InsectDetailActivity detail = App.open(App.next(main), InsectDetailActivity.class);
		App.waitFor(() -> true);
		return detail;
	}

	private static String text(InsectDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the row's children in order as the drawable resource ids recorded by Robolectric's
	 * shadow. Rows can then be compared as arrays of R.drawable ids; the cast assumes every child
	 * is an ImageView.
	 */
	private static int[] icons(InsectDetailActivity detail, int id) {
		ViewGroup row = (ViewGroup) detail.findViewById(id);
		int[] icons = new int[row.getChildCount()];
		for (int i = 0; i < icons.length; i++) {
			icons[i] = shadowOf(((ImageView) row.getChildAt(i)).getDrawable()).getCreatedFromResId();
		}
		return icons;
	}

	/** Opens the pager of the first insect (three images) at the given page. */
	private static PhotoPagerActivity pager(InsectDetailActivity detail, int page) throws Exception {
		// The page is made current before the tap so that it is laid out. Pages are found by a tag
		// equal to their position, so a page the adapter has not built gives null here and the
		// click throws.
		ViewPager gallery = (ViewPager) detail.findViewById(R.id.insect_gallery);
		gallery.setCurrentItem(page);
		App.waitFor(() -> true);
		gallery.findViewWithTag(page).performClick();
		return App.open(App.next(detail), PhotoPagerActivity.class);
	}

	@Test
	public void detailShowsTheInsectWithItsIconsAndOpensThePagerAtTheTappedImage() throws Exception {
		InsectDetailActivity detail = detail(3, 0);
		assertEquals("独角仙", text(detail, R.id.title));
		assertEquals("Allomyrina dichotoma", text(detail, R.id.insect_sub_title));
		assertEquals("鉴定: 张明", text(detail, R.id.insect_appraiser));
		assertEquals("馆藏编号: 0001", text(detail, R.id.insect_number_title));
		assertTrue(text(detail, R.id.insect_description).startsWith("体大型"));
		assertEquals("雄虫, 头部有长角", text(detail, R.id.insect_gallery_title));
		// Three images give three gallery pages and one indicator dot per page.
		assertEquals(3, ((ViewPager) detail.findViewById(R.id.insect_gallery)).getAdapter().getCount());
		assertEquals(3, ((CircleIndicator) detail.findViewById(R.id.indicator)).getChildCount());

		// The seven rows are checked in this order against the expected ids. A wrong count or
		// order in any row fails.
		int[][] rows = { icons(detail, R.id.insect_adult_eat), icons(detail, R.id.insect_adult_habitat),
				icons(detail, R.id.insect_child_eat), icons(detail, R.id.insect_child_habitat),
				icons(detail, R.id.insect_life_patten), icons(detail, R.id.insect_hint),
				icons(detail, R.id.insect_remark) };
		int[][] expected = { { R.drawable.icon_eat_herbivorous, R.drawable.icon_eat_honey },
				{ R.drawable.icon_habitat_wood, R.drawable.icon_habitat_tree_on },
				{ R.drawable.icon_eat_saprophagous, R.drawable.icon_eat_wood },
				{ R.drawable.icon_habitat_underground, R.drawable.icon_habitat_wood },
				{ R.drawable.icon_live_night, R.drawable.icon_live_light }, { R.drawable.icon_hint_touch },
				{ R.drawable.icon_star_green } };
		// Arrays.toString makes a failing message show the whole row, not only the first differing
		// id.
		for (int i = 0; i < rows.length; i++) {
			assertEquals(java.util.Arrays.toString(expected[i]), java.util.Arrays.toString(rows[i]));
		}
		// The insect's size picture is already set when the screen is shown, while the coin
		// picture is only waited for, so it may be set later.
		assertNotNull(((ImageView) detail.findViewById(R.id.size_insect)).getDrawable());
		final ImageView coin = (ImageView) detail.findViewById(R.id.size_coin);
		App.waitFor(() -> coin.getDrawable() != null);

		// Tapping page 1 passes that index and the same insect, i1, to the pager.
		PhotoPagerActivity photos = pager(detail, 1);
		assertEquals(1, photos.getIntent().getIntExtra("index", -1));
		assertEquals("i1", ((Insect) photos.getIntent().getSerializableExtra(InsectDetailActivity.EXTRA_INSECT)).id);
	}

	@Test
	public void captionStaysOnTheLastDescriptionPastItsEndAndAnInsectWithoutImagesOrSizePictureShows()
			throws Exception {
		// Page 2 is the last of the three images; per the test name it lies past the end of the
		// captions, so the caption expected is the last one.
		InsectDetailActivity detail = detail(3, 0);
		((ViewPager) detail.findViewById(R.id.insect_gallery)).setCurrentItem(2);
		assertEquals("雌虫, 无角", text(detail, R.id.insect_gallery_title));

		// Deleting the file must succeed, which also proves it existed before the second screen is
		// opened.
		assertTrue(new File(FileManager.FILE_UNZIPED_DIR + "/images/s12.png").delete());
		// As on a device, decoding the missing file gives null.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		InsectDetailActivity ladybird = detail(2, 0);
		assertEquals("七星瓢虫", text(ladybird, R.id.title));
		// The undecodable size picture leaves the ImageView with no drawable rather than a
		// fallback.
		assertNull(((ImageView) ladybird.findViewById(R.id.size_insect)).getDrawable());
		ViewPager gallery = (ViewPager) ladybird.findViewById(R.id.insect_gallery);
		// An insect without images still gets one gallery page. It holds img_big_default and has
		// no click listener, so no pager can be opened from it.
		assertEquals(1, gallery.getAdapter().getCount());
		ImageView page = (ImageView) gallery.getChildAt(0);
		assertEquals(R.drawable.img_big_default, shadowOf(page.getDrawable()).getCreatedFromResId());
		assertFalse(page.hasOnClickListeners());
	}

	@Test
	public void pagerTitleFollowsThePageAndATapTogglesTheDescription() throws Exception {
		// The pager opened at index 1 titles itself with the 1-based page over the page count, 2/3
		// here, and selects the second dot.
		PhotoPagerActivity photos = pager(detail(3, 0), 1);
		ViewPager pages = (ViewPager) photos.findViewById(R.id.bird_pager);
		CircleIndicator indicator = (CircleIndicator) photos.findViewById(R.id.indicator);
		assertEquals("2/3", ((TextView) photos.findViewById(R.id.title)).getText().toString());
		assertEquals(1, pages.getCurrentItem());
		assertTrue(indicator.getChildAt(1).isSelected());

		// After moving to page 2 the title reads 3/3. Only the new dot is selected; the old one is
		// cleared.
		pages.setCurrentItem(2);
		App.waitFor(() -> true);
		assertEquals("3/3", ((TextView) photos.findViewById(R.id.title)).getText().toString());
		assertTrue(indicator.getChildAt(2).isSelected());
		assertFalse(indicator.getChildAt(1).isSelected());

		View description = photos.findViewById(R.id.bird_description);
		// The pager's description is the insect's description, beginning as on the detail screen.
		assertTrue(((TextView) description).getText().toString().startsWith("体大型"));
		// getItem(2) of the adapter gives the object whose view is the third photo's ImageView.
		View photo = ((ViewpagerAdapter) pages.getAdapter()).getItem(2).getView();
		assertNotNull(((ImageView) photo).getDrawable());
		// Each tap on the photo toggles the description: first to GONE, then back to VISIBLE.
		photo.performClick();
		assertEquals(View.GONE, description.getVisibility());
		photo.performClick();
		assertEquals(View.VISIBLE, description.getVisibility());

		// The back button finishes the pager activity.
		photos.findViewById(R.id.back).performClick();
		assertTrue(photos.isFinishing());
	}
}

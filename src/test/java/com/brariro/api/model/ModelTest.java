/*
 * Checks the Insect icon getters and the equality rules of Category, Insect and Search2Model
 * against hand-built objects.
 */
package com.brariro.api.model;

import com.brariro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Insect's icon rows and the id and value equality that the lookups rest on. */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {

	/**
	 * Builds a mutable list of codes for the Insect fields.
	 */
	private static ArrayList<String> codes(String... codes) {
		return new ArrayList<>(Arrays.asList(codes));
	}

	@Test
	public void iconGettersKeepOrderAndDuplicatesAndSkipEmptyAndOutOfRangeCodes() {
		Insect insect = new Insect();
		// Of these six codes, the empty one and the two out of range drop out, leaving three icons
		// in input order with the repeated code kept twice.
		insect.adultFeed = codes("2", "", "2", "11", "0", "1");
		insect.larvaFeed = codes("10");
		insect.adultLife = codes("13", "14", "1");
		insect.activityRule = codes("5", "6", "1");
		insect.attention = codes("4", "5", "1");
		insect.note = codes("8", "9", "1");
		assertEquals(Arrays.asList(R.drawable.icon_eat_herbivorous, R.drawable.icon_eat_herbivorous,
				R.drawable.icon_eat_carnivorous), insect.getFeedImages(true));
		assertEquals(Arrays.asList(R.drawable.icon_eat_dew), insect.getFeedImages(false));
		assertEquals(Arrays.asList(R.drawable.icon_habitat_random, R.drawable.icon_habitat_grass),
				insect.getHabitatImages(true));
		assertTrue(insect.getHabitatImages(false).isEmpty());
		assertEquals(Arrays.asList(R.drawable.icon_live_light, R.drawable.icon_live_morning), insect.getPattenImages());
		assertEquals(Arrays.asList(R.drawable.icon_hint_protected, R.drawable.icon_hint_touch), insect.getHintImages());
		assertEquals(Arrays.asList(R.drawable.icon_star_gray, R.drawable.icon_star_black), insect.getRemarkImages());
	}

	@Test
	public void categoriesAndInsectsMatchByIdAndFeaturesByValueCaseIgnored() {
		Category category = new Category();
		category.id = "c1";
		Category probe = new Category();
		probe.id = "C1";
		// Ids compare with case ignored, so c1 equals C1, and a Category without an id equals
		// nothing but itself.
		assertTrue(category.equals(probe));
		probe.id = "c2";
		assertFalse(category.equals(probe));
		Category noId = new Category();
		assertFalse(category.equals(noId));
		assertTrue(noId.equals(noId));

		Insect insect = new Insect();
		insect.id = "i1";
		Insect other = new Insect();
		other.id = "I1";
		assertTrue(insect.equals(other));
		other.id = "i2";
		assertFalse(insect.equals(other));
		// Insect follows the same rule, so a blank Insect matches no insect that has an id.
		assertFalse(insect.equals(new Insect()));

		Search2Model feature = new Search2Model();
		feature.value = "f1";
		Search2Model same = new Search2Model();
		same.value = "F1";
		same.label = "another label";
		// Search2Model compares by value alone, with case ignored, so the different label does not
		// matter.
		assertEquals(feature, same);
		same.value = "f2";
		assertNotEquals(feature, same);
		Search2Model noValue = new Search2Model();
		// Two instances without a value are unequal, yet each one still equals itself.
		assertNotEquals(noValue, new Search2Model());
		assertEquals(noValue, noValue);
	}
}

/*
 * Insect record that, besides its public fields, turns lists of numeric codes stored as strings
 * into lists of drawable resource ids for icons. Each getter picks its source list (the feeding
 * and habitat ones choose the adult or larva list by a flag), skips null or empty entries, parses
 * the rest as int and keeps only codes its switch knows, in list order with repeats kept. Equality
 * and hashing follow the same case-insensitive id rule as Category.
 */
package com.brariro.api.model;

import android.text.TextUtils;

import com.brariro.R;
import com.brariro.api.BaseModel;

import java.util.ArrayList;
import java.util.Locale;

public class Insect extends BaseModel {

	public String appraiser;
	public String id;
	public String icon;
	public String name;
	public String enName;
	public String scientificName;
	/**
	 * Hint codes read by getHintImages; only 1 to 4 produce an icon.
	 */
	public ArrayList<String> attention;
	public String describe;
	public String hold;
	public ArrayList<String> images;
	/**
	 * Codes read by getRemarkImages; only 1 to 8 produce an icon.
	 */
	public ArrayList<String> note;
	/**
	 * Feeding codes for the adult stage, read by getFeedImages(true); larvaFeed serves
	 * getFeedImages(false).
	 */
	public ArrayList<String> adultFeed;
	/**
	 * Habitat codes for the adult stage, read by getHabitatImages(true); larvaLife serves
	 * getHabitatImages(false).
	 */
	public ArrayList<String> adultLife;
	public ArrayList<String> larvaFeed;
	public ArrayList<String> larvaLife;
	/**
	 * Codes read by getPattenImages; only 1 to 5 produce an icon.
	 */
	public ArrayList<String> activityRule;
	public ArrayList<String> imagesdesc;
    public String categoryId;
    public String code;
    public double size;
    public static final int SIZE_COIN = 25;

    //食性
    public ArrayList<Integer> getFeedImages(boolean isAdult) {

        // A new list is built on every call, and a null or empty source list returns it empty.
        ArrayList<Integer> mFeedImages = new ArrayList<Integer>();
        ArrayList<String> mFeed = isAdult ? adultFeed : larvaFeed;
        if(mFeed != null && mFeed.size()>0){
            for(String i : mFeed){
                if(!TextUtils.isEmpty(i)){
                    // Integer.parseInt throws NumberFormatException for a non-numeric entry such
                    // as "x", and does not trim surrounding spaces.
                    int item = Integer.parseInt(i);
                    // Worked example: adultFeed ["2", "", "11", "2"] with isAdult true yields
                    // icon_eat_herbivorous twice, since the empty entry is skipped, 11 has no case
                    // and duplicates are kept.
                    switch (item){
                        case 1:
                            mFeedImages.add(R.drawable.icon_eat_carnivorous);
                            break;
                        case 2:
                            mFeedImages.add(R.drawable.icon_eat_herbivorous);
                            break;
                        case 3:
                            mFeedImages.add(R.drawable.icon_eat_saprophagous);
                            break;
                        case 4:
                            mFeedImages.add(R.drawable.icon_eat_fungus);
                            break;
                        case 5:
                            mFeedImages.add(R.drawable.icon_eat_wood);
                            break;
                        case 6:
                            mFeedImages.add(R.drawable.icon_eat_shit);
                            break;
                        case 7:
                            mFeedImages.add(R.drawable.icon_eat_honey);
                            break;
                        case 8:
                            mFeedImages.add(R.drawable.icon_eat_parasitic);
                            break;
                        case 9:
                            mFeedImages.add(R.drawable.icon_eat_blood);
                            break;
                        case 10:
                            mFeedImages.add(R.drawable.icon_eat_dew);
                            break;
                    }
                }
            }
        }
        return mFeedImages;
    }

    //生活习性
    public ArrayList<Integer> getHabitatImages(boolean isAdult) {
        ArrayList<Integer> mHabitatImages = new ArrayList<Integer>();
        // With isAdult false larvaLife is read; a null list gives an empty result.
        ArrayList<String> mHabitat = isAdult ? adultLife : larvaLife;
        if(mHabitat != null && mHabitat.size()>0){
            for(String i : mHabitat){
                if(!TextUtils.isEmpty(i)){
                    int item = Integer.parseInt(i);
                    // Codes 1 to 13 each add one habitat drawable; e.g. ["13", "0"] gives only
                    // icon_habitat_random.
                    switch (item){
                        case 1:
                            mHabitatImages.add(R.drawable.icon_habitat_grass);
                            break;
                        case 2:
                            mHabitatImages.add(R.drawable.icon_habitat_ground);
                            break;
                        case 3:
                            mHabitatImages.add(R.drawable.icon_habitat_underground);
                            break;
                        case 4:
                            mHabitatImages.add(R.drawable.icon_habitat_air);
                            break;
                        case 5:
                            mHabitatImages.add(R.drawable.icon_habitat_honeycomb);
                            break;
                        case 6:
                            mHabitatImages.add(R.drawable.icon_habitat_wood);
                            break;
                        case 7:
                            mHabitatImages.add(R.drawable.icon_habitat_room);
                            break;
                        case 8:
                            mHabitatImages.add(R.drawable.icon_habitat_tree_in);
                            break;
                        case 9:
                            mHabitatImages.add(R.drawable.icon_habitat_tree_on);
                            break;
                        case 10:
                            mHabitatImages.add(R.drawable.icon_habitat_water_surround);
                            break;
                        case 11:
                            mHabitatImages.add(R.drawable.icon_habitat_water_above);
                            break;
                        case 12:
                            mHabitatImages.add(R.drawable.icon_habitat_water);
                            break;
                        case 13:
                            mHabitatImages.add(R.drawable.icon_habitat_random);
                            break;
                    }
                }
            }
        }
        return mHabitatImages;
    }

    //活动规律
    public ArrayList<Integer> getPattenImages(){
        ArrayList<Integer> mPattenImages = new ArrayList<Integer>();
        // activityRule has no adult or larva variant, so this getter takes no flag.
        if(activityRule != null && activityRule.size() > 0){
            for(String i : activityRule){
                if(!TextUtils.isEmpty(i)){
                    int item = Integer.parseInt(i);
                    // Codes 1 to 5 map to the icon_live drawables; any other number adds nothing.
                    switch (item){
                        case 1:
                           mPattenImages.add(R.drawable.icon_live_morning);
                            break;
                        case 2:
                            mPattenImages.add(R.drawable.icon_live_night);
                            break;
                        case 3:
                            mPattenImages.add(R.drawable.icon_live_dawn);
                            break;
                        case 4:
                            mPattenImages.add(R.drawable.icon_live_dusk);
                            break;
                        case 5:
                            mPattenImages.add(R.drawable.icon_live_light);
                            break;
                    }
                }
            }
        }
        return mPattenImages;
    }

    //饲养提示
    public ArrayList<Integer> getHintImages(){
        ArrayList<Integer> mHintImages = new ArrayList<Integer>();
        if(attention != null && attention.size()>0){
            for(String i : attention){
                if(!TextUtils.isEmpty(i)){
                    int item = Integer.parseInt(i);
                    // Only codes 1 to 4 add an icon; e.g. ["4", "5"] yields just
                    // icon_hint_protected.
                    switch (item){
                        case 1:
                            mHintImages.add(R.drawable.icon_hint_touch);
                            break;
                        case 2:
                            mHintImages.add(R.drawable.icon_hint_touch_forbidden);
                            break;
                        case 3:
                            mHintImages.add(R.drawable.icon_hint_disease);
                            break;
                        case 4:
                            mHintImages.add(R.drawable.icon_hint_protected);
                            break;
                    }
                }
            }
        }
        return mHintImages;
    }

    //档案标注
    public ArrayList<Integer> getRemarkImages(){
        ArrayList<Integer> mRemarkImages = new ArrayList<Integer>();
        if(note != null && note.size()>0){
            for(String i : note){
                if(!TextUtils.isEmpty(i)){
                    int item = Integer.parseInt(i);
                    // Codes 1 to 8 each map to one star drawable; the result follows the order and
                    // repeats of note.
                    switch (item){
                        case 1:
                            mRemarkImages.add(R.drawable.icon_star_black);
                            break;
                        case 2:
                            mRemarkImages.add(R.drawable.icon_star_red);
                            break;
                        case 3:
                            mRemarkImages.add(R.drawable.icon_star_orange);
                            break;
                        case 4:
                            mRemarkImages.add(R.drawable.icon_star_yellow);
                            break;
                        case 5:
                            mRemarkImages.add(R.drawable.icon_star_green);
                            break;
                        case 6:
                            mRemarkImages.add(R.drawable.icon_star_blue);
                            break;
                        case 7:
                            mRemarkImages.add(R.drawable.icon_star_brown);
                            break;
                        case 8:
                            mRemarkImages.add(R.drawable.icon_star_gray);
                            break;
                    }
                }
            }
        }
        return mRemarkImages;
    }

	/**
	 * True when the other Insect has a non-empty id equal to this one ignoring case; otherwise,
	 * and for objects that are not Insects, BaseModel.equals decides. Null is always unequal.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result;
		if (o == null) {
			result = false;
		} else {
			if (o instanceof Insect) {
				Insect another = (Insect) o;
				if (!TextUtils.isEmpty(another.id)
						&& another.id.equalsIgnoreCase(id)) {
					result = true;
				} else {
					result = super.equals(o);
				}
			} else {
				result = super.equals(o);
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Ids that differ only in case, such as "A1" and "a1", get the same hash, matching equals;
		// an empty id defers to BaseModel.
		return TextUtils.isEmpty(id) ? super.hashCode() : id.toLowerCase(Locale.ROOT).hashCode();
	}
}

/*
 * Shows insects in an expandable list grouped by subcategory, next to a narrow index of top
 * categories labelled by their first character. arrangeData copies the category keys and flattens
 * the subcategory lists from FileManager.topSubMap into two lists, and takes
 * FileManager.subInsectMap as the insect lookup; both adapters read those fields, so it runs
 * before the adapters are attached. Touching an index letter shows a hover label and jumps the
 * list to that category's first subcategory, tapping an insect opens its detail screen, and the
 * search control opens keyword search.
 */
package com.brariro.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brariro.R;
import com.brariro.api.model.Category;
import com.brariro.api.model.Insect;
import com.brariro.ui.insect.InsectDetailActivity;
import com.brariro.ui.search.SearchKeywordActivity;
import com.brariro.utils.FileManager;
import com.brariro.utils.UnitConverter;
import com.brariro.view.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class HomeFragment extends Fragment {

	/**
	 * Keyed by subcategory; after arrangeData this is the same map object as
	 * FileManager.subInsectMap, not a copy.
	 */
	private HashMap<Category, ArrayList<Insect>> categoryInsectsMap = new HashMap<Category, ArrayList<Insect>>();
	/**
	 * Flattened subcategories; a group position is an index into this list, so group order follows
	 * it.
	 */
	private ArrayList<Category> subCategories = new ArrayList<Category>();
	/**
	 * Top categories, one index row each.
	 */
	private ArrayList<Category> categories = new ArrayList<Category>();
	private TextView hoverView;
	private AnimatedExpandableListView insectListView;
	private ListView indexListView;

	private AnimatedExpandableListView.AnimatedExpandableListAdapter mAdapter = new AnimatedExpandableListView.AnimatedExpandableListAdapter() {

		@Override
		public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild,
		        View convertView,
		        ViewGroup parent) {
			ChildHolder holder;
			// Reuses a row only when its tag holds a ChildHolder; any other recycled view is
			// replaced by a freshly inflated one so the holder matches the row's layout.
			if (convertView == null) {
				holder = new ChildHolder();
				convertView = View.inflate(getActivity(), R.layout.view_item_insect, null);
				holder.avatar = (ImageView) convertView
				        .findViewById(R.id.home_item_bird_avatar);
				holder.name = (TextView) convertView.findViewById(R.id.home_item_bird_name);
				holder.subName = (TextView) convertView
				        .findViewById(R.id.home_item_sub_name);
				convertView.setTag(holder);
			} else {
				Object theHolder = convertView.getTag();
				if (theHolder instanceof ChildHolder) {
					holder = (ChildHolder) theHolder;
				} else {
					holder = new ChildHolder();
					convertView = View.inflate(getActivity(), R.layout.view_item_insect, null);
					holder.avatar = (ImageView) convertView
					        .findViewById(R.id.home_item_bird_avatar);
					holder.name = (TextView) convertView.findViewById(R.id.home_item_bird_name);
					holder.subName = (TextView) convertView
					        .findViewById(R.id.home_item_sub_name);
					convertView.setTag(holder);
				}

			}

			Insect insect = (Insect) getChild(groupPosition, childPosition);
			// The image file sits under the unzipped directory, at FILE_UNZIPED_DIR joined
			// directly with insect.icon, and is decoded on every bind.
			Bitmap bitmap = BitmapFactory.decodeFile(FileManager.FILE_UNZIPED_DIR + insect.icon);
			if (bitmap != null) {
				holder.avatar.setImageBitmap(bitmap);
			} else {
				// Clears the image when decoding fails so a recycled row does not keep the
				// previous insect's picture.
				holder.avatar.setImageBitmap(null);
			}
			holder.name.setText(insect.name);
			holder.subName.setText(insect.scientificName);
			return convertView;
		}

		@Override
		public int getRealChildrenCount(int groupPosition) {
			Category category = subCategories.get(groupPosition);
			// A subcategory with no insect list counts as an empty group rather than failing.
			if (categoryInsectsMap.containsKey(category)) {
				return categoryInsectsMap.get(category).size();
			} else {
				return 0;
			}

		}

		@Override
		public int getGroupCount() {
			return subCategories.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return subCategories.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			Category category = subCategories.get(groupPosition);
			// Returns null for a subcategory with no list, though getRealChildrenCount reports 0
			// then, so no child is requested for it.
			if (categoryInsectsMap.containsKey(category)) {
				return categoryInsectsMap.get(category).get(childPosition);
			} else {
				return null;
			}

		}

		// Ids are plain positions; with hasStableIds true the list treats the position as the
		// item's identity.
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			final GroupHolder holder;
			if (convertView == null) {
				holder = new GroupHolder();
				convertView = View.inflate(getActivity(), R.layout.view_item_group, null);
				holder.category = (TextView) convertView.findViewById(R.id.home_item_category_name);
				holder.sub = (TextView) convertView.findViewById(R.id.home_item_sub_category_name);
				holder.arrow = (CheckBox) convertView
				        .findViewById(R.id.home_item_cb);
				convertView.setTag(holder);
			} else {
				Object theHolder = convertView.getTag();
				if (theHolder instanceof GroupHolder) {
					holder = (GroupHolder) theHolder;
				} else {
					holder = new GroupHolder();
					holder.category = (TextView) convertView.findViewById(R.id.home_item_category_name);
					holder.sub = (TextView) convertView.findViewById(R.id.home_item_sub_category_name);
					holder.arrow = (CheckBox) convertView.findViewById(R.id.home_item_cb);
					convertView.setTag(holder);
				}
			}

			// Detaches the listener before syncing the box to isExpanded, otherwise setChecked on
			// a recycled row would fire an expand or collapse for this group.
			holder.arrow.setOnCheckedChangeListener(null);
			holder.arrow.setChecked(isExpanded);
			Category subCategory = (Category) getGroup(groupPosition);
			holder.category.setText(subCategory.name);
			holder.sub.setText(subCategory.enName);

			// The listener captures this bind's groupPosition and is replaced on every bind so it
			// targets the current group.
			holder.arrow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						insectListView.expandGroup(groupPosition, true);
					} else {
						insectListView.collapseGroup(groupPosition);
					}
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap anywhere on the header toggles the box, whose listener then expands
					// with animation or collapses.
					holder.arrow.performClick();
				}
			});
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	};

	private BaseAdapter indexAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return categories.size();
		}

		// getItem and getItemId carry no data; getView reads categories directly by position.
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TextView item;
			if (convertView == null) {
				item = new TextView(getActivity());
				convertView = item;
				// Padding is based on 2 units converted with the scaled density and doubled
				// horizontally; if dip2px returned 6, the row gets 12 left and right and 6 top and
				// bottom.
				int padding = UnitConverter.dip2px(2,
				        getResources().getDisplayMetrics().scaledDensity);
				item.setPadding(padding * 2, padding, padding * 2, padding);
				item.setGravity(Gravity.RIGHT);
				item.setTextColor(getResources().getColor(R.color.base_green));
				item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			} else {
				item = (TextView) convertView;
			}
			Category category = categories.get(position);

			// The label is the first character, so a category name must be non-empty.
			item.setText(category.name.substring(0, 1));
			// Set on every bind so the captured position matches the row's current category.
			convertView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						hoverView.setVisibility(View.VISIBLE);
						Category cat = categories.get(position);
						hoverView.setText(cat.name.substring(0, 1));
						// Jumps to the first subcategory of the touched category; nothing moves
						// when the category has no list, an empty list, or a first subcategory
						// absent from subCategories.
						ArrayList<Category> subs = FileManager.topSubMap.get(cat);
						if (subs != null) {
							if (subs.size() > 0) {
								Category sub = subs.get(0);
								int index = subCategories.indexOf(sub);
								if (index >= 0) {
									insectListView.setSelectedGroup(index);
								}
							}
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP
					        || event.getAction() == MotionEvent.ACTION_CANCEL
					        || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						hoverView.setVisibility(View.GONE);
					}
					// Consuming every event keeps the gesture on this row, so the up or cancel
					// that hides the hover label arrives here.
					return true;
				}
			});
			return convertView;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_home, container, false);
		// Fills the shared lists before the adapters are set, since both adapters size themselves
		// from them.
		arrangeData();
		hoverView = (TextView) root.findViewById(R.id.hover);
		insectListView = (AnimatedExpandableListView) root.findViewById(R.id.home_list);
		insectListView.setAdapter(mAdapter);
		insectListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
			        long id) {
				Insect insect = (Insect) mAdapter.getChild(groupPosition, childPosition);
				Intent intent = new Intent(getActivity(), InsectDetailActivity.class);
				intent.putExtra(InsectDetailActivity.EXTRA_INSECT, insect);
				startActivity(intent);
				// Returning false leaves the click unconsumed after the detail screen starts.
				return false;
			}
		});
		indexListView = (ListView) root.findViewById(R.id.index_list);
		indexListView.setAdapter(indexAdapter);
		root.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SearchKeywordActivity.class));
			}
		});
		return root;
	}

	private void arrangeData() {
		categories.clear();
		// Rebuilt on each view creation; clearing first avoids duplicate entries when the view is
		// recreated.
		categories.addAll(FileManager.topSubMap.keySet());
		subCategories.clear();
		Collection<ArrayList<Category>> catColl = FileManager.topSubMap.values();
		for (ArrayList<Category> subs : catColl) {
			subCategories.addAll(subs);
		}
		categoryInsectsMap = FileManager.subInsectMap;
	}

	private class GroupHolder {
		CheckBox arrow;
		TextView category, sub;
	}

	private class ChildHolder {
		public ImageView avatar;
		public TextView name, subName;
	}
}

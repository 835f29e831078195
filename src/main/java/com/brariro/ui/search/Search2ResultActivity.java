/*
 * Shows, as an expandable list, the sub-categories that belong to the top-level categories passed
 * in through the launching intent, with each group listing the insects that FileManager mapped to
 * that sub-category. onCreate first fills the activity's lists from the intent and from the static
 * maps that FileManager.init builds, and only then attaches the adapter, so FileManager must be
 * initialised before this screen opens. Each group row toggles through a checkbox that mirrors
 * whether the group is expanded. Tapping an insect row opens its detail screen, passing the Insect
 * as an extra.
 */
package com.brariro.ui.search;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brariro.R;
import com.brariro.api.model.Category;
import com.brariro.api.model.Insect;
import com.brariro.ui.BaseActivity;
import com.brariro.ui.insect.InsectDetailActivity;
import com.brariro.utils.FileManager;
import com.brariro.view.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

public class Search2ResultActivity extends BaseActivity {

    /**
     * Insect lists keyed by sub-category. arrangeData replaces this with FileManager.subInsectMap
     * itself rather than a copy, so FileManager.reset empties what this screen shows as well.
     */
    private HashMap<Category, ArrayList<Insect>> categoryInsectsMap = new HashMap<>();
    /**
     * Group order of the list: a group position indexes this list directly in every adapter
     * method.
     */
    private ArrayList<Category> subCategories  = new ArrayList<>() ;
    /**
     * Top-level categories taken from the intent; they serve only to look up their sub-categories.
     */
    private ArrayList<Category> categories = new ArrayList<>();
    private AnimatedExpandableListView insectListView;
    public static final String EXTRA_CATEGORIES = "EXTRA_CATEGORIES";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search2_result);

        insectListView = (AnimatedExpandableListView) findViewById(R.id.home_list);

        // The adapter reads subCategories and categoryInsectsMap, so both are filled before it is
        // attached.
        arrangeData();
        insectListView.setAdapter(mAdapter);
        insectListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // getChild gives null only for a group without a map entry, and such a group has
                // no children to click.
                Insect insect = (Insect) mAdapter.getChild(groupPosition, childPosition);
                Intent intent = new Intent(mContext, InsectDetailActivity.class);
                intent.putExtra(InsectDetailActivity.EXTRA_INSECT, insect);
                startActivity(intent);
                // Returning false leaves the click unconsumed, so the list's own child-click
                // handling still runs after the detail screen is started.
                return false;
            }
        });
    }

    private void arrangeData() {
        categories.clear();
        // The extra must be present, since addAll of a null collection throws
        // NullPointerException. The raw cast assumes the extra holds an ArrayList of Category.
        categories.addAll((ArrayList)getIntent().getSerializableExtra(EXTRA_CATEGORIES));
        subCategories.clear();
        // Groups follow the intent's category order, and within each category the ascending sort
        // order of topSubMap. Example: categories [A, B], where A maps to [a1, a2] and B has no
        // entry, give the groups a1, a2.
        for (Category cat : categories) {
            ArrayList<Category> subs = FileManager.topSubMap.get(cat);
            // Categories without any sub-category holding insects are not in topSubMap
            if (subs != null) {
                subCategories.addAll(subs);
            }
        }
        categoryInsectsMap = FileManager.subInsectMap;
    }

    /**
     * View lookups for an insect row, stored as the row's tag so that a recycled row skips
     * findViewById.
     */
    private class ChildHolder {
        public ImageView avatar;
        public TextView name;
        public TextView subName;
    }

    private class GroupHolder {
        TextView category;
        TextView sub;
        CheckBox arrow;
    }

    private AnimatedExpandableListView.AnimatedExpandableListAdapter mAdapter = new AnimatedExpandableListView.AnimatedExpandableListAdapter() {

        @Override
        public int getRealChildrenCount(int groupPosition) {
            Category category = subCategories.get(groupPosition);
            // A sub-category with no entry counts as zero children, so getRealChildView never
            // receives getChild's null result.
            return categoryInsectsMap.containsKey(category) ? categoryInsectsMap.get(category).size() : 0;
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
            return categoryInsectsMap.containsKey(category) ? categoryInsectsMap.get(category).get(childPosition) : null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions; the list reads them as stable through hasStableIds.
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
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {

            ChildHolder holder;
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = View.inflate(mContext, R.layout.view_item_insect, null);
                holder.avatar = (ImageView) convertView.findViewById(R.id.home_item_bird_avatar);
                holder.name = (TextView) convertView.findViewById(R.id.home_item_bird_name);
                holder.subName = (TextView) convertView.findViewById(R.id.home_item_sub_name);
                convertView.setTag(holder);
            } else {
                // A recycled view whose tag is not a ChildHolder may be a row of another layout,
                // so a fresh insect row is inflated in its place.
                Object theHolder = convertView.getTag();
                if (theHolder instanceof ChildHolder) {
                    holder = (ChildHolder) theHolder;
                } else {
                    holder = new ChildHolder();
                    convertView = View.inflate(mContext, R.layout.view_item_insect, null);
                    holder.avatar = (ImageView) convertView.findViewById(R.id.home_item_bird_avatar);
                    holder.name = (TextView) convertView.findViewById(R.id.home_item_bird_name);
                    holder.subName = (TextView) convertView.findViewById(R.id.home_item_sub_name);
                    convertView.setTag(holder);
                }
            }

            Insect insect = (Insect) getChild(groupPosition, childPosition);
            // The icon is decoded from the unzipped folder on every bind. The path is plain
            // concatenation with no separator added between the folder and insect.icon.
            Bitmap bitmap = BitmapFactory.decodeFile(FileManager.FILE_UNZIPED_DIR + insect.icon);
            if (bitmap != null) {
                holder.avatar.setImageBitmap(bitmap);
            } else {
                // Clearing the image keeps a recycled row from showing the previous insect's
                // picture when this icon fails to decode.
                holder.avatar.setImageBitmap(null);
            }
            holder.name.setText(insect.name);
            holder.subName.setText(insect.scientificName);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {

            final GroupHolder holder;
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = View.inflate(mContext, R.layout.view_item_group, null);
                holder.category = (TextView) convertView.findViewById(R.id.home_item_category_name);
                holder.sub = (TextView) convertView.findViewById(R.id.home_item_sub_category_name);
                holder.arrow = (CheckBox)convertView.findViewById(R.id.home_item_cb);
                convertView.setTag(holder);
            } else {
                Object theHolder = convertView.getTag();
                if (theHolder instanceof GroupHolder) {
                    holder = (GroupHolder)theHolder;
                } else {
                    holder = new GroupHolder();
                    holder.category = (TextView) convertView.findViewById(R.id.home_item_category_name);
                    holder.sub = (TextView) convertView.findViewById(R.id.home_item_sub_category_name);
                    holder.arrow = (CheckBox)convertView.findViewById(R.id.home_item_cb);
                    convertView.setTag(holder);
                }
            }

            // The checkbox mirrors whether the group is expanded; the recycled row's listener is
            // dropped first so that this triggers none.
            holder.arrow.setOnCheckedChangeListener(null);
            holder.arrow.setChecked(isExpanded);
            Category subCategory = (Category)getGroup(groupPosition);
            holder.category.setText(subCategory.name);
            holder.sub.setText(subCategory.enName);

            // A new listener is set on each bind so that it expands or collapses the position this
            // row now shows, not the one it showed before recycling.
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
            // A tap anywhere on the group row clicks the checkbox, which flips its checked state
            // and so drives the listener above.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.arrow.performClick();
                }
            });
            return convertView;
        }

    };

}

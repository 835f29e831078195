/*
 * Screen that shows the sub-categories of one category as expandable groups, each listing its
 * insects, and opens an insect's detail screen on a child tap. onCreate sets the layout, then
 * arrangeData reads the Category extra, fills the title, copies its sub-categories from
 * FileManager.topSubMap and takes FileManager.subInsectMap for the children, all before the
 * adapter is attached. The adapter reads those two structures on every call, and each group row's
 * checkbox expands or collapses its group.
 */
package com.brariro.category;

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

public class ExpandableCategoryListActivity extends BaseActivity {

    /**
     * The category passed in the intent under EXTRA_CATEGORY; set once in arrangeData.
     */
    private Category category;
    /**
     * Group order for the adapter; starts empty and stays empty when the category has no
     * sub-categories, giving a list with no groups.
     */
    private ArrayList<Category> subCategories = new ArrayList<>();
    /**
     * The same map object as FileManager.subInsectMap, not a copy; as a HashMap keyed by Category,
     * lookups go through Category.equals and hashCode, so an instance with an equal id finds the
     * entry.
     */
    private HashMap<Category, ArrayList<Insect>> categoryInsectsMap;
    /**
     * Intent extra key under which the caller must put the Category to show.
     */
    public static final String EXTRA_CATEGORY = "category";
    /**
     * Kept as a field because the group checkbox listeners expand and collapse groups through it.
     */
    private AnimatedExpandableListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expandable_category_list);
        // Must run after setContentView, because it looks up the title view, and before
        // setAdapter, so the groups exist by the time the list is attached.
        arrangeData();


        listView = (AnimatedExpandableListView) findViewById(R.id.list);
        // mAdapter is a field initializer, so it already exists when onCreate runs.
        listView.setAdapter(mAdapter);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // A child row exists only in a group whose count is above zero, so getChild
                // returns an Insect here rather than null.
                Insect insect  = (Insect) mAdapter.getChild(groupPosition,childPosition );
                Intent intent = new Intent(mContext, InsectDetailActivity.class);
                intent.putExtra(InsectDetailActivity.EXTRA_INSECT,insect);
                startActivity(intent);
                // Returning false reports the click as not consumed.
                return false;
            }
        });
    }

    private void arrangeData() {
        // A missing or null extra makes the next line throw a NullPointerException.
        category = (Category) getIntent().getSerializableExtra(EXTRA_CATEGORY);
        ((TextView) findViewById(R.id.title)).setText(category.name);
        ArrayList<Category> subs = FileManager.topSubMap.get(category);
        // A null result or an empty list leaves subCategories empty.
        if (subs != null && subs.size() > 0) {
            subCategories.addAll(subs);
        }

        // Because this is the same map object, changes made to it through FileManager are seen by
        // the adapter.
        categoryInsectsMap = FileManager.subInsectMap;
    }

    /**
     * Adapter listing the insects of each sub category.
     */
    private AnimatedExpandableListView.AnimatedExpandableListAdapter mAdapter = new AnimatedExpandableListView.AnimatedExpandableListAdapter() {


        // Returns null when the group's category has no entry in the map; getRealChildrenCount
        // reports 0 for such a group, so no child rows are built for it.
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Object child = null;
            Category category = subCategories.get(groupPosition);
            if (categoryInsectsMap.containsKey(category)) {
                ArrayList<Insect> insects = categoryInsectsMap.get(category);
                child = insects.get(childPosition);
            }
            return child;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The child position serves as its id, so ids are unique only within one group.
            return childPosition;
        }

        @Override
        public View getRealChildView(int groupPosition, final int childPosition, boolean isLastChild,
                                     View convertView, ViewGroup parent) {
            ChildHolder holder;
            // A recycled view is reused only when its tag is a ChildHolder; otherwise a fresh row
            // is inflated and tagged.
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = View.inflate(mContext, R.layout.view_item_insect, null);
                holder.avatar = (ImageView) convertView.findViewById(R.id.home_item_bird_avatar);
                holder.name = (TextView) convertView.findViewById(R.id.home_item_bird_name);
                holder.subName = (TextView) convertView.findViewById(R.id.home_item_sub_name);
                convertView.setTag(holder);
            } else {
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
            // The icon path is the unzip directory followed by the insect's icon value; decodeFile
            // returns null when the file is missing or cannot be decoded.
            Bitmap bitmap = BitmapFactory.decodeFile(FileManager.FILE_UNZIPED_DIR +
                    insect.icon);
            if (bitmap != null) {
                holder.avatar.setImageBitmap(bitmap);
            } else {
                // Clearing the image on failure keeps a recycled row from still showing the
                // previous insect's icon.
                holder.avatar.setImageBitmap(null);
            }

            holder.name.setText(insect.name);
            holder.subName.setText(insect.scientificName);

            return convertView;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            int result = 0;
            Category category = subCategories.get(groupPosition);
            // A category missing from the map counts as having no children, so it shows as a group
            // that expands to nothing.
            if (categoryInsectsMap.containsKey(category)) {
                ArrayList<Insect> insects = categoryInsectsMap.get(category);
                result = insects.size();
            }
            return result;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return subCategories.get(groupPosition);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            final GroupHolder holder;
            // Unlike the child view, a recycled view with a foreign tag is not re-inflated; the
            // holder is rebuilt from the views it already contains.
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = View.inflate(mContext, R.layout.view_item_group, null);
                holder.category = (TextView) convertView.findViewById(R.id.home_item_category_name);
                holder.sub = (TextView) convertView.findViewById(R.id.home_item_sub_category_name);
                holder.arrow = (CheckBox) convertView.findViewById(R.id.home_item_cb);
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
            // The recycled row's listener is dropped first, so this sync with the group's
            // expanded state triggers no listener.
            holder.arrow.setOnCheckedChangeListener(null);
            holder.arrow.setChecked(isExpanded);

            Category subCategory = (Category) getGroup(groupPosition);
            holder.category.setText(subCategory.name);
            holder.sub.setText(subCategory.enName);
            // The listener captures this call's groupPosition, which is why it is replaced on
            // every bind instead of being kept from a recycled row.
            holder.arrow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Passing true animates the expansion.
                        listView.expandGroup(groupPosition, true);
                    } else {
                        listView.collapseGroup(groupPosition);
                    }
                }
            });

            // A tap on the whole row toggles the arrow, which expands or collapses the group
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.arrow.performClick();
                }
            });
            return convertView;
        }


        @Override
        public int getGroupCount() {
            // Zero groups when the category had no sub-categories.
            return subCategories.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

    };

    /**
     * Cached views of a group row, stored in the row's tag so later binds skip findViewById.
     */
    private class GroupHolder {
        TextView category;
        TextView sub;
        CheckBox arrow;
    }

    /**
     * Cached views of an insect row: icon, name and scientific name, stored in the row's tag.
     */
    private class ChildHolder {
        public ImageView avatar;
        public TextView name;
        public TextView subName;
    }
}

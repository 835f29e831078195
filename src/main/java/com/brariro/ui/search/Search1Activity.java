/*
 * Lists the sub-categories of a category passed in by Intent, each row a picture scaled to three
 * fifths of the screen width, under a header with the parent's name. Tapping a row opens another
 * copy of this screen for that row when the row has no categoryId. Otherwise it looks the
 * categoryId up in FileManager's categories and opens the expandable list for the match. Nested
 * levels are walked this way, one activity per level.
 */
package com.brariro.ui.search;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brariro.R;
import com.brariro.api.BaseModel;
import com.brariro.api.model.Category;
import com.brariro.category.ExpandableCategoryListActivity;
import com.brariro.ui.BaseActivity;
import com.brariro.utils.FileManager;
import com.brariro.utils.UnitConverter;

import java.util.ArrayList;
import java.util.Map;

public class Search1Activity extends BaseActivity {

	public static final String EXTRA_CATEGORY = "EXTRA_CATEGORY";

	private Category topCategory;
	/**
	 * Filled once in onCreate; the adapter and the click handler both index into it.
	 */
	private ArrayList<Category> categories = new ArrayList<Category>();
	private ListView listView;
	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.view_item_search1, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.search_1_image);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.search_1_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Category category = categories.get(position);

			holder.titleView.setText(category.name);

			// first pass reads only the image bounds to pick a sample size
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(
					FileManager.FILE_UNZIPED_DIR + category.image, options);
			int widthTarget = getResources().getDisplayMetrics().widthPixels
					* 3 / 5;
			// Integer ratio of image width to target width; for example, 2000 px against a 648 px
			// target (1080 * 3 / 5) gives 3, and a result of 0 or 1 decodes at full size.
			options.inSampleSize = options.outWidth / widthTarget;
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(FileManager.FILE_UNZIPED_DIR
					+ category.image, options);
			// After the full decode, outWidth and outHeight hold the decoded size, so the row
			// height keeps the image's proportions at the target width, in integer arithmetic.
			int heightTarget = options.outHeight * widthTarget
					/ options.outWidth;
			holder.imageView.setImageBitmap(bitmap);
			holder.imageView.setLayoutParams(new LinearLayout.LayoutParams(
					widthTarget,
					heightTarget));

			return convertView;
		}

		private class ViewHolder {
			ImageView imageView;
			TextView titleView;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search1);
		topCategory = (Category) getIntent().getSerializableExtra(
				EXTRA_CATEGORY);
		if (topCategory != null && topCategory.subChild != null
				&& topCategory.subChild.size() > 0) {
			// subChild holds raw maps; only Map entries are converted to Category, and any other
			// entry is skipped.
			for (Object object : topCategory.subChild) {
				if (object instanceof Map) {
					@SuppressWarnings({ "unchecked", "rawtypes" })
					Category cate = BaseModel.fromMap((Map) object, Category.class);
					categories.add(cate);
				}
			}
		}

		listView = (ListView) findViewById(R.id.search_list);

		TextView headerView = new TextView(this);
		if (topCategory != null && !TextUtils.isEmpty(topCategory.name)) {
			headerView.setText(topCategory.name);
		}
		headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		headerView.setGravity(Gravity.CENTER);
		int padding = UnitConverter.dip2px(20,
				getResources().getDisplayMetrics().scaledDensity);
		headerView.setPadding(padding, padding, padding, padding);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		headerView.setLayoutParams(params);

		// The header takes list position 0, so item positions are shifted by the header count.
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// For example, the first category sits at position 1 with one header and gives
				// index 0; a tap on the header gives -1 and is ignored.
				int itemIndex = position - listView.getHeaderViewsCount();
				if (itemIndex < 0) {
					return;
				}
				Category category = categories.get(itemIndex);
				// A row without a categoryId groups further sub-categories, so this screen opens
				// again with the row as its top category.
				if (TextUtils.isEmpty(category.categoryId)) {
					Intent intent = new Intent(mContext, Search1Activity.class);
					intent.putExtra(EXTRA_CATEGORY, category);
					startActivity(intent);
				} else {
					// Probe holding only the id; indexOf matches it through Category.equals, and
					// with no match the tap does nothing.
					Category probe = new Category();
					probe.id = category.categoryId;
					int index = FileManager.getCategories().indexOf(
							probe);
					if (index >= 0) {
						Category foundCategory = FileManager.getCategories()
								.get(index);
						Intent intent = new Intent(mContext,
								ExpandableCategoryListActivity.class);
						intent.putExtra(ExpandableCategoryListActivity.EXTRA_CATEGORY, foundCategory);
						startActivity(intent);
					}
				}
			}
		});
	}
}

/*
 * Lists the search features from FileManager as check rows and finds the categories that carry
 * every checked feature. The selection lives in selectedModels, which the row views, the checkbox
 * listeners and the search thread share. Each row redraws its checkbox from that list because rows
 * are recycled. The search runs on a worker thread behind a progress indicator and hands the
 * matches to Search2ResultActivity.
 */
package com.brariro.ui.search;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hud.ProgressHUD;
import com.brariro.R;
import com.brariro.api.model.Category;
import com.brariro.api.model.Search2Model;
import com.brariro.ui.BaseActivity;
import com.brariro.utils.FileManager;
import com.brariro.utils.UnitConverter;

import java.util.ArrayList;

public class Search2Activity extends BaseActivity {

	private class ViewHolder {
		public CheckBox cb;
		public TextView title;
		public ImageView more;
	}

	private ListView listView;
	private ArrayList<Search2Model> models = new ArrayList<Search2Model>();
	/**
	 * Checked features in tap order; contains and remove depend on Search2Model.equals.
	 */
	private ArrayList<Search2Model> selectedModels = new ArrayList<Search2Model>();
	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return models.size();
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
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = View
						.inflate(mContext, R.layout.view_item_search2, null);
				holder.cb = (CheckBox) convertView.findViewById(R.id.search_cb);
				holder.title = (TextView) convertView
						.findViewById(R.id.search_2_title);
				holder.more = (ImageView) convertView
						.findViewById(R.id.search_more);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Search2Model model = models.get(position);
			// Recycled rows keep the previous checkbox state, so it is reset from selectedModels
			// every time.
			holder.cb.setChecked(selectedModels.contains(model));
			holder.title.setText(model.label);

			// The click has already flipped the box, so the list is toggled to match it.
			holder.cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectedModels.contains(model)) {
						selectedModels.remove(model);
					} else {
						selectedModels.add(model);
					}
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The row forwards taps to the checkbox, so both paths flip the box and the
					// list the same way.
					holder.cb.performClick();
				}
			});

			holder.more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showDialog(model);
				}
			});

			return convertView;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search2);

		findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startSearching();
			}
		});

		models.addAll(FileManager.getSearch2());

		listView = (ListView) findViewById(R.id.search_list);
		listView.setAdapter(adapter);
	}

	/**
	 * Shows a feature's label and remarks in a plain white dialog.
	 */
	private void showDialog(Search2Model model) {
		TextView textView = new TextView(this);
		textView.setBackgroundColor(Color.WHITE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setText(model.label + ":\n" + model.remarks);
		int padding = UnitConverter.dip2px(10, getResources()
				.getDisplayMetrics().scaledDensity);
		textView.setPadding(padding, padding, padding, padding);

		new AlertDialog.Builder(this).setView(textView).show();
	}

	private ProgressHUD hud;

	private void startSearching() {
		// With nothing selected there is no search and no screen change.
		if (selectedModels.size() == 0) {
			return;
		}
		hud = ProgressHUD.show(mContext, "搜索中", false, false, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<Category> all = FileManager.getCategories();
				final ArrayList<Category> sel = new ArrayList<Category>();

				// keep categories that have every selected feature
				for (Category cat : all) {
					// A category with fewer features than selections cannot hold them all, so it
					// is skipped before the per-feature checks.
					if (cat.feature == null
							|| cat.feature.size() < selectedModels.size()) {
						continue;
					}

					boolean inc = true;

					for (Search2Model model : selectedModels) {
						// Matching uses the feature's value, not its label; the first missing
						// value drops the category.
						if (!cat.feature.contains(model.value)) {
							inc = false;
							break;
						}
					}

					if (inc) {
						sel.add(cat);
					}
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Dismissing the indicator and starting the result screen both happen on
						// the UI thread, after the filter has finished.
						hud.dismiss();
						Intent intent = new Intent(mContext,
								Search2ResultActivity.class);
						intent.putExtra(Search2ResultActivity.EXTRA_CATEGORIES, sel);
						startActivity(intent);
					}
				});
			}
		}).start();
	}
}

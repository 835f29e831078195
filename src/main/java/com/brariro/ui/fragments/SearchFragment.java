/*
 * Shows the search tab. Each onCreateView reloads the entries from FileManager.getSearch1() into
 * one list, which both the adapter and the click handler read, so a row's position is the same in
 * both. Tapping a row hands that entry to the picture search, and the separate search button opens
 * the feature search with no extra.
 */
package com.brariro.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brariro.R;
import com.brariro.api.model.Category;
import com.brariro.ui.search.Search1Activity;
import com.brariro.ui.search.Search2Activity;
import com.brariro.utils.FileManager;

import java.util.ArrayList;

/**
 * Search tab: one row per top entry of search.json, opening the picture search at that entry, and
 * a button opening the feature search.
 */
public class SearchFragment extends Fragment {

	/**
	 * Lives as long as the fragment, not its view, so it survives view rebuilds.
	 */
	private ArrayList<Category> entries = new ArrayList<Category>();

	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return entries.size();
		}

		@Override
		public Object getItem(int position) {
			return entries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a row is inflated and its views are looked up only once, then
			// found again through the tag.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.view_item_search1, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.search_1_image);
				holder.titleView = (TextView) convertView.findViewById(R.id.search_1_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Category entry = entries.get(position);
			holder.titleView.setText(entry.name);
			// The path is joined with no separator, so entry.image must carry its own leading
			// slash; a file that cannot be decoded gives a null bitmap and an empty image.
			holder.imageView.setImageBitmap(BitmapFactory.decodeFile(FileManager.FILE_UNZIPED_DIR + entry.image));
			return convertView;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_search, container, false);
		// Clearing first matters, because without it every rebuild of the view would append all
		// entries again.
		entries.clear();
		entries.addAll(FileManager.getSearch1());
		ListView listView = (ListView) root.findViewById(R.id.search_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), Search1Activity.class);
				// Search1Activity reads the tapped entry back under EXTRA_CATEGORY.
				intent.putExtra(Search1Activity.EXTRA_CATEGORY, entries.get(position));
				startActivity(intent);
			}
		});
		root.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), Search2Activity.class));
			}
		});
		return root;
	}

	private class ViewHolder {
		ImageView imageView;
		TextView titleView;
	}
}

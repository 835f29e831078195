/*
 * Runs a live keyword search over all insects. Each edit of the text field triggers a full scan of
 * FileManager.getInsects(), the matches replace the shared result list, and the adapter is told to
 * redraw. The same list backs the rows and the click handler, so a tapped row opens the detail
 * screen for exactly the insect it shows.
 */
package com.brariro.ui.search;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brariro.R;
import com.brariro.api.model.Insect;
import com.brariro.ui.BaseActivity;
import com.brariro.ui.insect.InsectDetailActivity;
import com.brariro.utils.FileManager;

import java.util.ArrayList;

/**
 * Lists the insects whose name, enName or scientificName holds the typed keyword, case ignored.
 * An empty keyword lists nothing.
 */
public class SearchKeywordActivity extends BaseActivity {

	/**
	 * Holds results in the order that getInsects() returns them, rebuilt from empty on every
	 * search.
	 */
	private ArrayList<Insect> insects = new ArrayList<Insect>();
	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return insects.size();
		}

		@Override
		public Object getItem(int position) {
			return insects.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.view_item_insect, null);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.home_item_bird_avatar);
				holder.name = (TextView) convertView.findViewById(R.id.home_item_bird_name);
				holder.subName = (TextView) convertView.findViewById(R.id.home_item_sub_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Insect insect = insects.get(position);
			// Joined with no separator, so icon needs its own leading slash. The second line shows
			// the scientific name, not the English one.
			holder.avatar.setImageBitmap(BitmapFactory.decodeFile(FileManager.FILE_UNZIPED_DIR + insect.icon));
			holder.name.setText(insect.name);
			holder.subName.setText(insect.scientificName);
			return convertView;
		}

		private class ViewHolder {
			ImageView avatar;
			TextView name, subName;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_keyword);

		EditText keywordView = (EditText) findViewById(R.id.keyword);
		keywordView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only afterTextChanged is used, so the search sees the whole text after each
				// change, including deletions back to empty.
				search(s.toString());
			}
		});

		ListView listView = (ListView) findViewById(R.id.search_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, InsectDetailActivity.class);
				intent.putExtra(InsectDetailActivity.EXTRA_INSECT, insects.get(position));
				startActivity(intent);
			}
		});
	}

	private void search(String keyword) {
		insects.clear();
		// An empty keyword skips the scan but still reaches the notify call, so clearing the field
		// empties the list.
		if (!TextUtils.isEmpty(keyword)) {
			// The key is lowered once here and each field is lowered in contains, so typing ALLO
			// gives the key allo, which matches Allomyrina dichotoma.
			String key = keyword.toLowerCase();
			for (Insect insect : FileManager.getInsects()) {
				// The || stops at the first matching field, so an insect that matches several
				// names is still added only once.
				if (contains(insect.name, key) || contains(insect.enName, key)
						|| contains(insect.scientificName, key)) {
					insects.add(insect);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	private static boolean contains(String text, String key) {
		// A null field never matches, so an insect missing one name is still checked on its other
		// names.
		return text != null && text.toLowerCase().contains(key);
	}
}

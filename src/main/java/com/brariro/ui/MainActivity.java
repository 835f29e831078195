/*
 * Hosts a four-tab screen: a RadioGroup tab bar drives switchTab, which swaps one of four
 * fragments, created once per activity instance and held in an array, into the home container.
 */
package com.brariro.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.brariro.R;
import com.brariro.ui.fragments.AboutFragment;
import com.brariro.ui.fragments.ArticleFragment;
import com.brariro.ui.fragments.HomeFragment;
import com.brariro.ui.fragments.SearchFragment;

public class MainActivity extends BaseActivity {

	private FragmentManager fragmentManager;
	/**
	 * Index order matters: switchTab maps tab_home, tab_article, tab_search and tab_about to
	 * positions 0 to 3.
	 */
	private Fragment[] fragments = new Fragment[] { new HomeFragment(), new ArticleFragment(), new SearchFragment(),
	        new AboutFragment() };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		fragmentManager = getFragmentManager();
		RadioGroup tabBar = (RadioGroup) findViewById(R.id.home_tab_bar);
		tabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switchTab(checkedId);
			}
		});
		// The listener fires only on later check changes, so the first fragment is placed here
		// directly.
		switchTab(R.id.tab_home);
	}

	private void switchTab(int id) {
		Fragment fragment;
		switch (id) {
			case R.id.tab_home:
				fragment = fragments[0];
				break;
			case R.id.tab_article:
				fragment = fragments[1];
				break;
			case R.id.tab_search:
				fragment = fragments[2];
				break;
			case R.id.tab_about:
				fragment = fragments[3];
				break;
			// Any unknown id falls back to the home fragment.
			default:
				fragment = fragments[0];
				break;
		}
		fragmentManager.beginTransaction().replace(R.id.home_container, fragment).commit();
	}
}

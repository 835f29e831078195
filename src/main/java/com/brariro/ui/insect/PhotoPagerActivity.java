/*
 * Full-screen pager over every image of an insect passed in by Intent, opened on the position
 * given under "index". One PhotoViewFragment per image path fills the pager, and the title shows
 * the current page as position plus one over the image count, updated on each page change.
 */
package com.brariro.ui.insect;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.brariro.R;
import com.brariro.api.model.Insect;
import com.brariro.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class PhotoPagerActivity extends BaseActivity {

	private ViewPager				viewPager;
	private Insect					mInsect;
	private TextView				descView;
	private TextView				title;
	private int						index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_pager);

		mInsect = (Insect) getIntent().getSerializableExtra(
				InsectDetailActivity.EXTRA_INSECT);
		// Back is wired before the null check; with no insect the activity finishes straight away
		// anyway.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if (mInsect == null) {
			finish();
			return;
		}

		index = getIntent().getIntExtra("index", 0);

		title = (TextView) findViewById(R.id.title);
		// One-based counter; for example, index 0 of 4 images reads "1/4".
		title.setText((index + 1) + "/" + mInsect.images.size());

		descView = (TextView) findViewById(R.id.bird_description);
		descView.setText(mInsect.describe);

		viewPager = (ViewPager) findViewById(R.id.bird_pager);
		List<Fragment> list = new ArrayList<Fragment>();
		for (int i = 0; i < mInsect.images.size(); i++) {
			PhotoViewFragment fragment = new PhotoViewFragment();
			fragment.url = mInsect.images.get(i);
			list.add(fragment);
		}
		ViewpagerAdapter vpAdapter = new ViewpagerAdapter(
				getSupportFragmentManager(), list, null);
		viewPager.setAdapter(vpAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				updateStatus(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);

		// Jumping to the start index last lets both the pager and the indicator settle on it; the
		// title already shows it in case no page change fires.
		viewPager.setCurrentItem(index);
	}
	
	public void updateStatus(int position) {
		this.title.setText((position+1)+"/"+mInsect.images.size());
	}
	
	/**
	 * Flips the description between visible and gone; gone also frees the space it took in the
	 * layout.
	 */
	public void showOrHideTextView() {
		if (this.descView.getVisibility() == View.VISIBLE) {
			//隐藏
			this.descView.setVisibility(View.GONE);
		} else {
			this.descView.setVisibility(View.VISIBLE);
		}
	}
}

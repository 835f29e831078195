/*
 * Shows one picture from the unpacked folder, scaled whole into a full-size ImageView, and passes
 * taps on to the hosting pager.
 */
package com.brariro.ui.insect;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brariro.utils.FileManager;

/**
 * One full-screen picture of the pager; url is relative to FileManager.FILE_UNZIPED_DIR. A tap
 * shows or hides the pager's description.
 */
public class PhotoViewFragment extends Fragment {

	/**
	 * Must be set before the view is created; it is read only in onCreateView.
	 */
	public String	url;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView imageView = new ImageView(getActivity());
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// A missing or unreadable file decodes to null, which leaves the view empty.
		imageView.setImageBitmap(BitmapFactory.decodeFile(FileManager.FILE_UNZIPED_DIR + url));
		// The cast means this fragment works only inside PhotoPagerActivity.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((PhotoPagerActivity) getActivity()).showOrHideTextView();
			}
		});
		return imageView;
	}
}

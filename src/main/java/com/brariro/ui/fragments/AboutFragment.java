/*
 * Builds the about screen: the about text, or an empty body when there is none, is wrapped in a
 * minimal HTML page and loaded into the WebView of the article layout.
 */
package com.brariro.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brariro.R;
import com.brariro.utils.FileManager;

/**
 * Renders the about text from FileManager as an HTML page, with images from the unpacked folder.
 */
public class AboutFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_article, container, false);
		WebView content = (WebView) root.findViewById(R.id.content);
		String about = FileManager.getAbout();
		if (about == null) {
			about = "";
		}
		about = about.replaceAll("src=\"/images", "src=\"file://" + FileManager.FILE_UNZIPED_DIR + "/images");
		content.loadDataWithBaseURL("", "<html><body>" + about + "</body></html>", "text/html", "UTF-8", "");
		return root;
	}

}

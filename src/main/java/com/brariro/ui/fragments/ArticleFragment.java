/*
 * Builds one HTML page from every article that FileManager.getArticles returns, each as title,
 * line break and body, and shows it in a WebView inside the fragment's inflated layout.
 */
package com.brariro.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brariro.R;
import com.brariro.api.model.Article;
import com.brariro.utils.FileManager;

import java.util.ArrayList;

public class ArticleFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_article, container, false);
		WebView content = (WebView) root.findViewById(R.id.content);
		StringBuilder sb = new StringBuilder();
		sb.append("<html><head><title></title>");
		sb.append("<meta name=\"viewport\" content=\"initial-scale=1, maximum-scale=1, user-scalable=no\">");
		sb.append("<meta name=\"apple-mobile-web-app-capable\" content=\"yes\">");
		sb.append("<meta name=\"apple-mobile-web-app-status-bar-style\" content=\"black\">");
		// Caps images at the page width so large pictures scale down instead of forcing horizontal
		// scrolling.
		sb.append("<style type=\"text/css\">img { max-width: 100%;width: auto;height: auto!important;}</style>");
		sb.append("</head>");
		sb.append("<body>");
		sb.append("<br/>");
		ArrayList<Article> articles = FileManager.getArticles();
		for (Article a : articles) {
			String article = a.content.replaceAll("src=\"/images", "src=\"file://" + FileManager.FILE_UNZIPED_DIR
			        + "/images").replace("/>/>", "/>");
			sb.append(a.title).append("<br/>").append(article)
			        .append("<br/><br/>");
		}
		sb.append("</body>");
		content.getSettings().setJavaScriptEnabled(true);
		content.loadDataWithBaseURL("", sb.toString(), "text/html", "UTF-8", "");
		return root;
	}

}

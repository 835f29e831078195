/*
 * Category record whose equality and hashing are keyed on id, ignoring case, so separate instances
 * with the same id match as map keys. When the other id is empty or differs, equals defers to
 * BaseModel, and hashCode does so when this id is empty.
 */
package com.brariro.api.model;

import android.text.TextUtils;

import com.brariro.api.BaseModel;

import java.util.List;
import java.util.Locale;

public class Category extends BaseModel {

	public String id;
	public String name;// 中文
	public String parentId;
	public String categoryId;
	public String type;
	public String enName;
	public String describe;
	public int sort;
	public String code;
	public String image;
	public List<String> feature;
	public List<Object> subChild;

	@Override
	public boolean equals(Object o) {
		boolean result;
		if (o == null) {
			result = false;
		} else {
			if (o instanceof Category) {
				Category another = (Category) o;
				if (!TextUtils.isEmpty(another.id)
						&& another.id.equalsIgnoreCase(id)) {
					result = true;
				} else {
					result = super.equals(o);
				}
			} else {
				result = super.equals(o);
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Lowercasing with Locale.ROOT keeps the hash in line with equalsIgnoreCase, e.g. ids "AB"
		// and "ab" hash alike.
		return TextUtils.isEmpty(id) ? super.hashCode() : id.toLowerCase(Locale.ROOT).hashCode();
	}
}

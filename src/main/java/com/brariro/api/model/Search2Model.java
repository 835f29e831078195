/*
 * Filter option record whose equality falls back to its value field: if BaseModel.equals says no,
 * two instances still match when this value is non-empty and equals the other's ignoring case.
 */
package com.brariro.api.model;

import android.text.TextUtils;

import com.brariro.api.BaseModel;

import java.util.Locale;

/**
 * 昆虫种类筛选分类
 */
public class Search2Model extends BaseModel {

	public String type;
	public String label;
	public String value;
	public int sort;
	public String describe;
	public String remarks;
	
	@Override
	public boolean equals(Object o) {
		boolean result = super.equals(o);
		//用value进行对比
		if(!result){
			if(o instanceof Search2Model){
				Search2Model another = (Search2Model)o;
				if(!TextUtils.isEmpty(value) && value.equalsIgnoreCase(another.value)){
					result = true;
				}
			}
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		// The lowercased value mirrors the case-insensitive match in equals.
		return TextUtils.isEmpty(value) ? super.hashCode() : value.toLowerCase(Locale.ROOT).hashCode();
	}
}

/*
 * Plain data holder for an article: public string fields on top of BaseModel, with no behavior.
 */
package com.brariro.api.model;

import com.brariro.api.BaseModel;

public class Article extends BaseModel {
	public String id;
	public String title;
	public String weight;
	public String content;
	public String description;
	public String author;
	public String image;
}

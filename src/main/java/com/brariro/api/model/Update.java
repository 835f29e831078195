/*
 * Plain data holder for an update record, with public fields only.
 */
package com.brariro.api.model;

import com.brariro.api.BaseModel;

public class Update extends BaseModel {

	public String name;
	public String url;
	public String updateDate;
	public boolean isUpdate;

}

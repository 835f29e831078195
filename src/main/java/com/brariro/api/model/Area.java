/*
 * Plain data holder for an area record: public fields on top of BaseModel, plus a toString that
 * prints every field.
 */
package com.brariro.api.model;

import com.brariro.api.BaseModel;

import java.util.List;

public class Area extends BaseModel {

    public String image;
    public String name;
    public String x;
    public String y;
    public String description;
    public String id;
    public List<String> birds;
    public String point;

    @Override
    public String toString() {
        return "Area{" +
                "image='" + image + '\'' +
                ", name='" + name + '\'' +
                ", x='" + x + '\'' +
                ", y='" + y + '\'' +
                ", describe='" + description + '\'' +
                ", id='" + id + '\'' +
                ", birds=" + birds +
                ", point='" + point + '\'' +
                '}';
    }
}

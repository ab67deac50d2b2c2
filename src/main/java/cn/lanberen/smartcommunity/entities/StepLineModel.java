/*
 * Holds one step's name, an image resource id and a mark Drawable, which are set through the
 * three-argument constructor or through the setters.
 */
package cn.lanberen.smartcommunity.entities;

import android.graphics.drawable.Drawable;

public class StepLineModel {
    private String name;
    private Drawable markDrawable;
    private int imageResouce;

    public Drawable getMarkDrawable() {
        return markDrawable;
    }

    public void setMarkDrawable(Drawable markDrawable) {
        this.markDrawable = markDrawable;
    }

    public int getImageResouce() {
        return imageResouce;
    }

    public void setImageResouce(int imageResouce) {
        this.imageResouce = imageResouce;
    }

    public StepLineModel() {
    }

    /**
     * The arguments come in the order name, imageResouce, markDrawable, so the int resource id
     * sits between the two object arguments.
     */
    public StepLineModel(String name, int imageResouce, Drawable markDrawable) {
        this.name = name;
        this.imageResouce = imageResouce;
        this.markDrawable = markDrawable;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

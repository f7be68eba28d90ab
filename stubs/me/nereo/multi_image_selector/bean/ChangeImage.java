package me.nereo.multi_image_selector.bean;

/**
 * Stand-in for the multi_image_selector library's me.nereo.multi_image_selector.bean.ChangeImage (not served): the
 * change made to one image in PreviewActivity, its rotation and the scale its view was given (0 not set yet, -1 none).
 */
public class ChangeImage {
    private float rotateDegree;
    private float scale;

    public float getRotateDegree() {
        return rotateDegree;
    }

    public void setRotateDegree(float rotateDegree) {
        this.rotateDegree = rotateDegree;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}

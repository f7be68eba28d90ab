package me.nereo.multi_image_selector.bean;

/**
 * Stand-in for the multi_image_selector library's me.nereo.multi_image_selector.bean.ChangeData (not served): an
 * image that PreviewActivity saved rotated, the picked file and the new one that replaces it.
 */
public class ChangeData {
    private boolean changed;
    private String originImagePath;
    private String changeImagePath;

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public String getOriginImagePath() {
        return originImagePath;
    }

    public void setOriginImagePath(String originImagePath) {
        this.originImagePath = originImagePath;
    }

    public String getChangeImagePath() {
        return changeImagePath;
    }

    public void setChangeImagePath(String changeImagePath) {
        this.changeImagePath = changeImagePath;
    }
}

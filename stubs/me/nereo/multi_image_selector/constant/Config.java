package me.nereo.multi_image_selector.constant;

import android.os.Environment;

/**
 * Stand-in for the multi_image_selector library's me.nereo.multi_image_selector.constant.Config (not served): the
 * folder (ending in "/") where PreviewActivity saves rotated images.
 */
public class Config {
    public static final String ROTATE_IMAGE_SAVE_PATH =
            Environment.getExternalStorageDirectory().getPath() + "/multi_image_selector/rotate/";
}

package com.nostra13.universalimageloader.core.assist;

/**
 * Stand-in for com.nostra13.universalimageloader.core.assist.ImageLoadType, a class of the customised
 * universal-image-loader the app was built with (not in the served universal-image-loader 1.9.5): what an image is
 * loaded for (a usual picture, a user's head image, a letter's picture).
 */
public enum ImageLoadType {
    FROM_USUAL, FROM_HEADER, FROM_LETTER
}

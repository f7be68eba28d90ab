package me.nereo.multi_image_selector.utils;

import java.util.Random;

/**
 * Stand-in for the multi_image_selector library's me.nereo.multi_image_selector.utils.FileUtils (not served): file
 * names for saved images.
 */
public class FileUtils {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random RANDOM = new Random();

    /** A random name of length letters and digits. */
    public static String getRandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}

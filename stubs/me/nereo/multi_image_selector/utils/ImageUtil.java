package me.nereo.multi_image_selector.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Stand-in for the multi_image_selector library's me.nereo.multi_image_selector.utils.ImageUtil (not served): saves
 * a picked image turned by some degrees as a JPEG file, and reads images scaled down for the selector's views.
 */
public class ImageUtil {

    /**
     * Reads the image at sourcePath, turns it by degree and writes it as dir + name. The view is the screen's (its
     * width bounds the size the image is read at). Returns whether the file was written.
     */
    public static boolean saveImage(Context context, View view, String dir, String name, String sourcePath, float degree) {
        try {
            int max = context.getResources().getDisplayMetrics().widthPixels * 2;
            Bitmap source = decodeSampled(sourcePath, max, false);
            if (source == null) {
                return false;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap turned = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            File folder = new File(dir);
            if (!folder.exists() && !folder.mkdirs()) {
                return false;
            }
            OutputStream out = new FileOutputStream(new File(folder, name));
            boolean written = turned.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return written;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the image at path halved as often as its larger (or, bySmallerSide, its smaller) side stays at least
     * limit (at least 1) pixels.
     */
    public static Bitmap decodeSampled(String path, int limit, boolean bySmallerSide) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int side = bySmallerSide ? Math.min(bounds.outWidth, bounds.outHeight) : Math.max(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= Math.max(1, limit)) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }
}

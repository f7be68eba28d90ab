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
 * a picked image turned by some degrees as a JPEG file.
 */
public class ImageUtil {

    /**
     * Reads the image at sourcePath, turns it by degree and writes it as dir + name. The view is the screen's (its
     * width bounds the size the image is read at). Returns whether the file was written.
     */
    public static boolean saveImage(Context context, View view, String dir, String name, String sourcePath, float degree) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sourcePath, bounds);
            int max = Math.max(1, context.getResources().getDisplayMetrics().widthPixels * 2);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= max) {
                options.inSampleSize *= 2;
            }
            Bitmap source = BitmapFactory.decodeFile(sourcePath, options);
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
}

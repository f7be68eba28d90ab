/*
 * Decodes, rotates, scales, compresses and saves Android bitmaps, and also provides WebP header
 * detection and image URL style suffixes. compressImage is the main pipeline. It reads the EXIF
 * rotation through getExifRotation and decodes a downsampled bitmap through decodeSampledBitmap,
 * which relies on calculateSampleSize and roundSampleSize. It then rotates the bitmap, lowers the
 * JPEG quality until the output fits in 3 MB, and writes the result into getCacheDir.
 * Out-of-memory errors during decoding, rotating and scaling are caught and reported by a toast
 * and an optional listener; the call then returns null, false or the unchanged input. Some methods
 * recycle their input bitmap, so callers must continue with the returned one.
 */
package com.lanrivex.qingyi.utils.other;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.constant.AppConfig;
import com.lanrivex.qingyi.upyun.UnstructedImageUploadTask;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
    public static final String POST_COVER = "postcover";
    public static final String POST_THUMB = "postthumb";
    public static final String POST_STD = "poststd";

    /**
     * 获取raw资源下的图片.
     *
     * @param context 上下文
     * @param resId   raw资源id
     * @return raw资源下的图片
     */
    public static Bitmap loadRawBitmap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();

        // RGB_565 stores 2 bytes per pixel with no alpha, which halves memory compared with
        // ARGB_8888.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;

        // Both flags are only hints to the decoder; newer Android versions ignore them.
        opt.inPurgeable = true;
        opt.inInputShareable = true;

        InputStream is = context.getResources().openRawResource(resId);

        return BitmapFactory.decodeStream(is, null, opt);
    }


    /**
     * Returns ROOT_CACHE/cache and creates any missing directories; compressImage writes its
     * output file into this directory.
     */
    public static File getCacheDir() {
        String dir = AppConfig.ROOT_CACHE + File.separator + "cache";

        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return dirFile;
    }

    /**
     * 保存图片.
     *
     * @param context   上下文
     * @param bitmap    需要保存的bitmap
     * @param filePath  文件路径
     * @param fileName  文件名（包括格式：demo.jpg）
     * @param hasToast  是否提示
     * @param isRecycle 是否销毁bitmap
     * @return 是否保存成功
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String filePath, String fileName,
                                     boolean hasToast, boolean isRecycle) {

        // These early returns happen before isRecycle is looked at, so the bitmap stays intact in
        // these cases.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName) || bitmap == null) {
            return false;
        }

        File mfileDir = new File(filePath);
        // A plain file sitting at the directory path is deleted so that mkdirs can create the
        // directory in its place.
        if (!mfileDir.isDirectory()) {
            mfileDir.delete();
        }
        if (!mfileDir.exists()) {
            mfileDir.mkdirs();
        }

        File imageFile = new File(filePath, fileName);
        // An existing file with the same name is replaced rather than kept.
        if (imageFile.exists()) {
            imageFile.delete();
        }

        try {
            imageFile.createNewFile();
            FileOutputStream out = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            if (hasToast)
                ToastUtil.getInstance().showToast(context.getString(R.string.save_image_path), true);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();

            // When isRecycle is true, the bitmap is recycled on failure as well as on success, so
            // the caller must not reuse it in either outcome.
            if (isRecycle && !bitmap.isRecycled())
                bitmap.recycle();

            return false;
        }

        if (isRecycle && !bitmap.isRecycled())
            bitmap.recycle();

        // The broadcast lets media apps pick up the new file; the URI is built from the same path
        // and name that were written.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);//notify the media scanner
        Uri uri = Uri.parse("file://" + filePath + File.separator + fileName);
        intent.setData(uri);
        context.sendBroadcast(intent);
        return true;
    }

    /**
     * Reads the file named by fileName fully into memory and checks for "RIFF" at bytes 0-3 and
     * "WEBP" at bytes 8-11. Files of 12 bytes or fewer return false, and read errors also return
     * false.
     */
    public static boolean isWebpFile(String fileName, String filePath) {
        boolean result = false;
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayStream = null;
        try {
            inputStream = new FileInputStream(fileName);
            byteArrayStream = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int n = 0;
            while ((n = inputStream.read(data)) != -1) {
                byteArrayStream.write(data, 0, n);
            }
            byte[] fileData = byteArrayStream.toByteArray();
            if (fileData != null && fileData.length > 12) {
                if (fileData[0] == 'R'
                        && fileData[1] == 'I'
                        && fileData[2] == 'F'
                        && fileData[3] == 'F'
                        && fileData[8] == 'W' && fileData[9] == 'E'
                        && fileData[10] == 'B' && fileData[11] == 'P') {
                    result = true;
                }
            }
        } catch (OutOfMemoryError e) {
            result = false;
            e.printStackTrace();
            ToastUtil.getInstance().showToastRes(R.string.oom_note);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (byteArrayStream != null) {
                    byteArrayStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns false when nothing was written: an empty path, a small unrotated file, a failed
     * decode, or a caught error. True means the result is in tempFile.jpg under getCacheDir, which
     * each successful call overwrites. Write errors on that file propagate as exceptions.
     */
    public static boolean compressImage(String path, UnstructedImageUploadTask.OnOutMemoryError listener) throws Exception {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File imageFile = new File(path);

        int rotation = getExifRotation(path);

        //长度在一定范围以内不压缩
        if (rotation == 0 && imageFile.length() <= 3 * 1024 * 1024) {
            return false;
        }

        // A 2000x2000 target becomes a 2000 px minimum side and a 4,000,000 pixel budget. The
        // listener is not passed here, so a decode out-of-memory error only shows a toast.
        Bitmap image = decodeSampledBitmap(imageFile, 2000, 2000, null);

        if (image == null) {
            return false;
        }

        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);

            Bitmap newImg;

            try {
                // Filtering is on for smoother output; the source is recycled below only when a
                // separate bitmap came back.
                newImg = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                ToastUtil.getInstance().showToastRes(R.string.oom_note);
                if (listener != null) {
                    listener.onOutMemory();
                }
                if (!image.isRecycled()) {
                    image.recycle();
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                if (!image.isRecycled()) {
                    image.recycle();
                }
                return false;
            }

            if (newImg != image && !image.isRecycled()) {
                image.recycle();
            }

            image = newImg;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        boolean isSuccess = true;
        try {
            int quality = 100;

            isSuccess = image.compress(Bitmap.CompressFormat.JPEG, quality, baos);

            // Quality steps 100, 98, 96 and so on, for at most 50 recompressions. The size check
            // uses whole kilobytes, so the loop stops once the output is 3072 KB or less, meaning
            // under 3,146,752 bytes, or once quality reaches 0.
            while (isSuccess && quality > 0 && baos.size() / 1024 > 3 * 1024) {
                baos.reset();
                quality -= 2;
                isSuccess = image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            ToastUtil.getInstance().showToastRes(R.string.oom_note);
            if (listener != null) {
                listener.onOutMemory();
            }
            baos.close();
            if (!image.isRecycled()) {
                image.recycle();
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            baos.close();
            if (!image.isRecycled()) {
                image.recycle();
            }
            return false;
        }

        // Only the compressed bytes are needed from here on, so the pixels are released before the
        // disk write.
        if (!image.isRecycled()) {
            image.recycle();
        }

        File file = new File(getCacheDir().getPath(), "tempFile.jpg");
        if (file.exists()) file.delete();
        file.createNewFile();

        FileOutputStream fos = new FileOutputStream(file);
        fos.write(baos.toByteArray());
        fos.flush();
        fos.close();
        baos.close();
        System.gc();
        return true;

    }


    /**
     * Converts the EXIF orientation tag into the degrees to rotate for display. Mirrored
     * orientations, a missing tag and unreadable files all give 0.
     */
    private static int getExifRotation(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        int rotate = 0;
        // If ExifInterface could not be created, the value 0 matches no case below, so the
        // rotation stays 0.
        int orietation = exif != null ? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED) : 0;


        switch (orietation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
        }

        return rotate;
    }

    /**
     * When both expected sizes are positive, the file is decoded twice: first for bounds, then
     * downsampled. Otherwise options stays null and the full-size image is decoded. Returns null
     * for a missing file or on out-of-memory.
     */
    public static Bitmap decodeSampledBitmap(File imageFile, int expectScaleWidth, int expectScaleHeight,
                                             UnstructedImageUploadTask.OnOutMemoryError listener) {
        if (imageFile == null || !imageFile.exists()) {
            return null;
        }

        Bitmap decodeBitmap = null;

        BitmapFactory.Options options = null;

        if (expectScaleWidth > 0 && expectScaleHeight > 0) {
            options = new BitmapFactory.Options();
            // A bounds-only pass fills outWidth and outHeight without allocating any pixels.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(imageFile.getPath(), options);

            // The smaller expectation becomes the minimum side and their product becomes the pixel
            // budget; see calculateSampleSize for a worked case.
            options.inSampleSize = roundSampleSize(options, Math.min(expectScaleWidth, expectScaleHeight),
                    expectScaleWidth * expectScaleHeight);
            options.inJustDecodeBounds = false;
            options.inInputShareable = true;
            options.inPurgeable = true;
        }

        try {
            decodeBitmap = BitmapFactory.decodeFile(imageFile.getPath(), options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            ToastUtil.getInstance().showToastRes(R.string.oom_note);
            if (listener != null) {
                listener.onOutMemory();
            }
            return null;
        }

        return decodeBitmap;
    }

    /// <summary>
    /// Round sample size up to a power of two, or to a multiple of 8 above 8
    /// </summary>
    private static int roundSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {

        // Examples: an initial size of 3 becomes 4, and 5 becomes 8 after the doubling loop 1, 2,
        // 4, 8. An initial size of 9 becomes 16, and 12 becomes (12+7)/8*8 = 16.
        int initialSize = calculateSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;

        if (initialSize <= 8) {
            roundedSize = 1;
            for (; roundedSize < initialSize; roundedSize <<= 1) {
                ;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * lowerBound is the smallest factor that keeps the pixel count within the budget, and
     * upperBound is the largest factor that keeps both sides at least minSideLength. A value of -1
     * disables the corresponding limit.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));

        int upperBound = 0;
        if (minSideLength == -1) {
            upperBound = 128;
        } else {
            upperBound = (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        }

        // Example: for a 6000x4000 image with limits of 2000 and 4,000,000, lowerBound is
        // ceil(sqrt(6)) = 3 and upperBound is min(3, 2) = 2. The result is 3, which is later
        // rounded to 4. An image of 1000x800 gives 1 through this path.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            // Example: 8000x8000 gives lowerBound 4 and upperBound 4, so the result is 4.
            return upperBound;
        }
    }

    /**
     * On a successful rotation, returns a new bitmap and recycles the input. With no rotation, an
     * empty path or an error, returns the input untouched.
     */
    public static Bitmap rotateBitmap(Bitmap image, String path, UnstructedImageUploadTask.OnOutMemoryError listener) {
        if (image == null) {
            return null;
        }

        int rotation = getExifRotation(path);

        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);

            Bitmap newImg;

            try {
                newImg = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                ToastUtil.getInstance().showToastRes(R.string.oom_note);
                if (listener != null) {
                    listener.onOutMemory();
                }
                return image;
            } catch (Exception e) {
                e.printStackTrace();
                return image;
            }

            if (newImg != image && !image.isRecycled()) {
                image.recycle();
            }

            return newImg;
        }

        return image;
    }

    /**
     * bitmap转byte[]
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * byte[]转bitmap
     */
    public static Bitmap bytesToBitmap(byte[] bytes) {
        if (bytes.length != 0) {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return null;
    }

    /**
     * Drops everything from the first '!', so "a.jpg!thumb" becomes "a.jpg". Null and URLs without
     * '!' are returned as they are.
     */
    public static String stripImageStyle(String url) {
        if (url != null && url.contains("!")) {
            return url.substring(0, url.indexOf("!"));
        }
        return url;
    }

    /**
     * Replaces any existing suffix, so "a.jpg!thumb" with the style "poststd" becomes
     * "a.jpg!poststd". Null or empty URLs are returned unchanged.
     */
    public static String appendImageStyle(String url, String style) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        return stripImageStyle(url) + "!" + style;
    }

    /**
     * Caps the width at 90% of BaseApp.screenWidth. Example: with a 1080 px screen the limit is
     * 972, so a 2000x1500 image is scaled by 0.486 to about 972x729. The input is never recycled,
     * so the caller still owns it. Errors return the input.
     */
    public static Bitmap scaleToScreenWidth(Bitmap image, UnstructedImageUploadTask.OnOutMemoryError listener) {

        if (image == null) {
            return null;
        }

        int imageWidth = image.getWidth();

        if (imageWidth <= BaseApp.screenWidth * 0.9) {
            return image;
        }

        float scale = (float) (BaseApp.screenWidth * 0.9 / imageWidth);
        Matrix matrix = new Matrix();
        float scaleY = scale;
        // Using the same factor on both axes keeps the aspect ratio.
        matrix.postScale(scale, scaleY);
        try {
            Bitmap newImg = Bitmap.createBitmap(image, 0, 0, imageWidth, image.getHeight(), matrix, true);
            return newImg;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            ToastUtil.getInstance().showToastRes(R.string.oom_note);
            if (listener != null) {
                listener.onOutMemory();
            }
            return image;
        } catch (Exception e) {
            e.printStackTrace();
            return image;
        }
    }
}

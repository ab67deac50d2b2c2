/*
 * Bitmap helpers. reduce decodes a file at a power-of-two sample size close to the target and can
 * then scale the result to fit. saveMyBitmap writes a JPEG, and blurBitmap shrinks an image to a
 * quarter of its size before blurring it with doBlur. doBlur copies the pixels into an int array
 * and runs two passes, each a horizontal then a vertical boxBlur, moving the data between two
 * buffers.
 */
package cn.lanberen.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类：压缩、保存、模糊
 */
public class BitmapUtils {

    /**
     * 按宽高缩小图片
     *
     * @param fit 为true时再按比例缩放到宽高之内
     */
    public static Bitmap reduce(String path, int width, int height, boolean fit) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode reads only outWidth and outHeight and does not allocate pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while halving once more still leaves both sides at or above the
        // target. Example: 4000x3000 to 1000x750 tries 2 (2000x1500), then 4 (1000x750, still
        // large enough), then stops because 8 would give 500, so sampleSize is 4.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Returns the decoded image unchanged if decoding failed, fit is false, or the image
        // already fits.
        if (bitmap == null || !fit || (bitmap.getWidth() <= width && bitmap.getHeight() <= height)) {
            return bitmap;
        }
        // The smaller ratio keeps the aspect ratio and fits both bounds: 1200x800 into 600x600
        // gives min(0.5, 0.75) = 0.5, so 600x400.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Math.max(1, ...) keeps each side at least 1 pixel, because createScaledBitmap rejects a
        // size of zero.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        // createScaledBitmap may return the same object when the size does not change; only a
        // different source is recycled, so the returned bitmap stays usable.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    public static void saveMyBitmap(Bitmap bitmap, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            // Quality 100 is the highest JPEG setting; the finally block closes the stream even if
            // compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * 先缩小再模糊，用于背景
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        // Working at a quarter of each side gives about 1/16 of the pixels, so radius 8 here blurs
        // roughly like radius 32 on the original.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 4),
                Math.max(1, bitmap.getHeight() / 4), true);
        return doBlur(small, 8, true);
    }

    /**
     * 两次盒式模糊（先水平后垂直）
     *
     * @param canReuseInBitmap 为true时直接修改传入的可变图片
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        // The caller's bitmap is changed in place only when allowed and mutable; otherwise a
        // mutable ARGB_8888 copy is blurred and sentBitmap is left as it was.
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable()
                ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // A radius below 1 returns the bitmap, possibly a copy, without blurring it.
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Each pass blurs pix into tmp horizontally, then tmp back into pix vertically, so the
        // final result is in pix.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pix, tmp, w, h, radius, true);
            boxBlur(tmp, pix, w, h, radius, false);
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Sets each pixel to the average of every ARGB channel over positions i-r to i+r on the same
     * line, cut off at the line's ends. Near an edge n is smaller, so for r = 8 and i = 0 only 9
     * pixels are averaged.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    // Horizontal passes step along a row; vertical passes step down a column with
                    // stride w.
                    int p = in[horizontal ? line * w + k : k * w + line];
                    // >>> keeps alpha unsigned; >> would carry the sign bit into the sum.
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                // Integer division rounds each channel's average down.
                out[horizontal ? line * w + i : i * w + line] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}

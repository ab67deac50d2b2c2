/*
 * Builds paths under external storage and writes bitmaps to them. The getDirectory(String)
 * overload uses the static PACKAGE_NAME and creates the whole directory. The context overload uses
 * the context's package name and creates only the parent of a file path. saveBitmap reports
 * failure as an empty string, and the timestamp overload places the file in getDirectory("photo").
 */
package cn.lanberen.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具类，应用文件保存在外部存储的PACKAGE_NAME目录下
 */
public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();
    /**
     * 应用目录名，由应用启动时设置为包名
     */
    public static String PACKAGE_NAME = "cn.lanberen";

    /**
     * @return 应用目录下的子目录，不存在时创建
     */
    public static String getDirectory(String sub) {
        File dir = new File(Environment.getExternalStorageDirectory(), PACKAGE_NAME + File.separator + sub);
        // The result of mkdirs is not checked, so the path is returned even if it could not be
        // created.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * @param relPath 相对应用目录的文件路径
     * @return 文件的绝对路径，其所在目录不存在时创建
     */
    public static String getDirectory(Context context, String relPath) {
        File file = new File(Environment.getExternalStorageDirectory(), context.getPackageName() + File.separator + relPath);
        File parent = file.getParentFile();
        // parent is null only for a path with no parent part.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * @return 保存的路径，失败时为空字符串
     */
    public static String saveBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat format) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // If compress returns false, the method falls through to the empty-string result, just
            // as it does after an IOException.
            if (bitmap.compress(format, 100, out)) {
                return path;
            }
        } catch (IOException e) {
            LogUtils.w(TAG, e.toString());
        } finally {
            // out is still null when opening the file failed, so close runs only on a stream that
            // was opened.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtils.w(TAG, e.toString());
                }
            }
        }
        return "";
    }

    /**
     * 保存到photo目录，文件名为当前时间加suffix
     */
    public static String saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, String suffix) {
        // suffix supplies the extension, e.g. ".jpg" gives a file named by the current
        // milliseconds followed by ".jpg".
        String path = getDirectory("photo") + File.separator + System.currentTimeMillis() + suffix;
        return saveBitmap(path, bitmap, format);
    }
}

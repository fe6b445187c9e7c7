/*
 * Image helpers: shrinking a Base64 image to a small JPEG, finding or adding a file in the
 * MediaStore image table, and copying a file through NIO channels. The Base64 and copy methods log
 * their failures instead of throwing.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import timber.log.Timber;

public class ImageUtils {

    /**
     * Returns JPEG bytes aimed at 32 KB or less. It returns null for empty input, undecodable
     * data, any exception or an out-of-memory error; an undecodable payload gives a null bitmap,
     * whose use throws and is caught.
     */
    public static byte[] compressBase64Image(String base64Image) {
        if (TextUtils.isEmpty(base64Image))
            return null;

        try {
            if (base64Image.startsWith("data:image/")) {
                // For a data URL such as data:image/png;base64,... only the text after the first
                // comma is kept; a prefix with no comma throws at index 1 and yields null.
                base64Image = base64Image.split(",")[1];
            }

            byte[] decodedBytes = Base64.decode(base64Image, Base64.DEFAULT);

            // 解码,解码出来的是原图
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

            // Taking the larger ratio sets the shorter side: 1200x600 gives max(0.25, 0.5) = 0.5,
            // so 600x300. Small images grow: 150x100 gives max(2.0, 3.0) = 3.0, so 450x300.
            final int IMAGE_MAX_SIZE = 300;

            // 按较大的比例缩放，使较短的一边为300像素
            float scale = Math.max((float) IMAGE_MAX_SIZE / bitmap.getWidth(),
                    (float) IMAGE_MAX_SIZE / bitmap.getHeight());
            Matrix matrix = new Matrix();

            // At exactly 1.0 the matrix stays the identity, which lets createBitmap hand back the
            // source bitmap.
            if (Float.compare(scale, 1.0f) != 0) {
                matrix.setScale(scale, scale);
            }

            Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);

            // 如果不是同一对象，回收
            if (tempBitmap != bitmap) {
                bitmap.recycle();
            }

            // 质量，1-100
            int quality = 100;

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            tempBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            final int MAX_BYTES = 1024 * 32;//32K
            // The first pass inside the loop repeats quality 100, then goes 90, 80 and so on down
            // to 10, then 0 is clamped to 1. After the pass at quality 1 the loop stops even if
            // the result is still over 32 KB.
            while (baos.toByteArray().length > MAX_BYTES) {  // 循环判断压缩后图片是否大于32K,大于继续压缩
                baos.reset();//重置baos即清空baos
                tempBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);//按quality压缩，把压缩后的数据存放到baos中
                if (quality == 1) {
                    break;
                }
                quality -= 10;
                if (quality <= 0) {
                    quality = 1;
                }
            }

            // Recycled before returning, since only the bytes leave this method.
            tempBitmap.recycle();

            return baos.toByteArray();

        } catch (OutOfMemoryError oom) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to reach
            // the null return.
            Timber.e("OutOfMemoryError");
        } catch (Exception e) {
            Timber.e("%s", e.getMessage());
        }

        return null;
    }

    /**
     * Looks up the MediaStore row whose _data column equals the file's absolute path and builds a
     * content URI from its _ID. With no such row, it inserts one only if the file exists;
     * otherwise it returns null. This method does not catch exceptions.
     */
    public static Uri findOrInsertImageUri(Context context, File file) {
        String data = file.getAbsolutePath();

        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                "_data=? ",
                new String[]{data}, null);
        Uri uri = null;

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            cursor.close();
            // Example: an id of 42 gives EXTERNAL_CONTENT_URI with /42 appended.
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, data);
                uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }

        return uri;
    }

    /**
     * Copies src to dist with one transferTo call; each stream and channel is closed in its own
     * try, so one failing close does not skip the rest.
     */
    public static void copyFile(File src, File dist) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        FileInputStream fi = null;
        FileOutputStream fo = null;

        try {
            fi = new FileInputStream(src);
            fo = new FileOutputStream(dist);
            inChannel = fi.getChannel();// 得到对应的文件通道
            outChannel = fo.getChannel();// 得到对应的文件通道
            inChannel.transferTo(0, inChannel.size(), outChannel);// 连接两个通道，并且从inChannel通道读取，然后写入outChannel通道

        } catch (Exception e) {
            Timber.e("copy %s->%s %s", src.getPath(), dist.getPath(), e.getMessage());
            // dist is deleted even when opening src failed, which also removes any file already at
            // that path.
            dist.delete();

        } finally {
            if (null != inChannel)
                try {
                    inChannel.close();
                } catch (Exception e) {
                }

            if (null != outChannel)
                try {
                    outChannel.close();
                } catch (Exception e) {
                }

            if (null != fi)
                try {
                    fi.close();
                } catch (Exception e) {
                }

            if (null != fo)
                try {
                    fo.close();
                } catch (Exception e) {
                }
        }
    }
}

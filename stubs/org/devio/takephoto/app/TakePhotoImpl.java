/*
 * Stand-in for TakePhoto (org.devio.takephoto), not served by a registry: the gallery (ACTION_PICK) and
 * camera (ACTION_IMAGE_CAPTURE) intents go out for result through the fragment; their answer becomes the
 * image's path, turned upright and compressed when so configured, and goes to TakeResultListener.
 */
package org.devio.takephoto.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoImpl implements TakePhoto {

    public static final int REQUEST_PICK = 1001;
    public static final int REQUEST_CAPTURE = 1002;

    private final Fragment fragment;
    private final TContextWrap contextWrap;
    private final TakeResultListener listener;
    private CompressConfig compressConfig;
    private TakePhotoOptions takePhotoOptions;
    private Uri outPutUri;

    public TakePhotoImpl(Fragment fragment, TakeResultListener listener) {
        this.fragment = fragment;
        this.contextWrap = TContextWrap.of(fragment);
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outPutUri = savedInstanceState.getParcelable("outPutUri");
            compressConfig = (CompressConfig) savedInstanceState.getSerializable("compressConfig");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("outPutUri", outPutUri);
        outState.putSerializable("compressConfig", compressConfig);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        // showCompressDialog is ignored in this stub; TakePhoto itself shows a progress dialog
        // during compression when it is true.
        this.compressConfig = config;
    }

    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
        this.takePhotoOptions = options;
    }

    @Override
    public void onPickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        contextWrap.startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        this.outPutUri = outPutUri;
        Context context = fragment.requireContext();
        Uri target = "file".equals(outPutUri.getScheme())
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(outPutUri.getPath()))
                : outPutUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, target);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        contextWrap.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK && requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        try {
            String path = requestCode == REQUEST_CAPTURE
                    ? (outPutUri == null ? null : outPutUri.getPath())
                    : pickedPath(data == null ? null : data.getData());
            if (path == null || !new File(path).isFile()) {
                listener.takeFail(TResult.of(TImage.of(path)), "no image at " + path);
                return;
            }
            TImage image = TImage.of(path);
            if (requestCode == REQUEST_CAPTURE && takePhotoOptions != null && takePhotoOptions.isCorrectImage()) {
                turnUpright(path);
            }
            if (compressConfig != null) {
                compress(image);
            }
            listener.takeSuccess(TResult.of(image));
        } catch (IOException e) {
            listener.takeFail(TResult.of(null), e.getMessage());
        }
    }

    /**
     * A file URI is the path itself; a content URI is the media row's file, else a copy in the cache.
     */
    private String pickedPath(Uri uri) throws IOException {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Context context = fragment.requireContext();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null && new File(cursor.getString(0)).isFile()) {
                return cursor.getString(0);
            }
        }
        File copy = new File(cacheDir(), System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return copy.getPath();
    }

    private void turnUpright(String path) throws IOException {
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        Bitmap bitmap = degrees == 0 ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        try (OutputStream out = new FileOutputStream(path)) {
            upright.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    /**
     * Only an image over the configured pixels or bytes is compressed, into a new file in the cache.
     */
    private void compress(TImage image) throws IOException {
        File original = new File(image.getOriginalPath());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(original.getPath(), bounds);
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        boolean tooManyPixels = compressConfig.isPixelCompress() && longSide > compressConfig.getMaxPixel();
        boolean tooLarge = compressConfig.isQualityCompress() && original.length() > compressConfig.getMaxSize();
        Bitmap bitmap = tooManyPixels || tooLarge ? BitmapFactory.decodeFile(original.getPath()) : null;
        if (bitmap == null) {
            return;
        }
        if (tooManyPixels) {
            float scale = compressConfig.getMaxPixel() / (float) longSide;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 100;
        do {
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            quality -= 10;
        } while (compressConfig.isQualityCompress() && bytes.size() > compressConfig.getMaxSize() && quality > 0);
        File compressed = new File(cacheDir(), "compress_" + original.getName());
        try (OutputStream out = new FileOutputStream(compressed)) {
            bytes.writeTo(out);
        }
        image.setCompressPath(compressed.getPath());
        image.setCompressed(true);
    }

    private File cacheDir() {
        Context context = fragment.requireContext();
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        dir.mkdirs();
        return dir;
    }
}

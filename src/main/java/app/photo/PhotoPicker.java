/*
 * Configures a TakePhoto instance and starts either a gallery pick or a camera capture. pickImage
 * prepares a timestamp-named file in the app's external cache, applies the compression and option
 * settings, and then dispatches on a type string. Results come back through the TakePhoto
 * instance's own listener, not through this class.
 */
package app.photo;

import android.net.Uri;
import android.view.View;

import com.ralvelix.app.base.ThisApp;

import java.io.File;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.TakePhotoOptions;

/**
 * 用来进行相片的选取和拍摄
 **/
public class PhotoPicker {
    /**
     * The view argument is not stored, so instances hold no state.
     */
    public PhotoPicker(View upstream) {
    }

    public static PhotoPicker create(View upstream){
        return new PhotoPicker(upstream);
    }

    public final void configureOptions(TakePhoto takePhoto){
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        //使用TakePhoto自带相册
        builder.setWithOwnGallery(true);
        //纠正拍照的照片旋转角度
        builder.setCorrectImage(true);
        takePhoto.setTakePhotoOptions(builder.create());
    }

    /**
     * "select" opens the gallery and "take" captures into the cache file; any other string only
     * applies the settings. A null strType throws NullPointerException at the switch.
     */
    public void pickImage(String strType, TakePhoto takePhoto) {
        // The current time in milliseconds names the file, so each call gets a new name; only the
        // parent directory is created here, not the file.
        File file=new File(ThisApp.getAppContext().getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }
        Uri imageUri = Uri.fromFile(file);

        configureCompression(takePhoto);
        configureOptions(takePhoto);

        switch (strType) {
            case "select":
                takePhoto.onPickFromGallery();
                break;
            case "take":
                takePhoto.onPickFromCapture(imageUri);
                break;
        }
    }

    public final void configureCompression(TakePhoto takePhoto) {
        // configureCompression：配置压缩参数
        // setMaxSize：压缩后图片最大的大小，单位B
        // setMaxPixel：压缩后最大的像素，widthOrHeight值为长边的值
        // enablePixelCompress：是否启用像素压缩
        // enableQualityCompress：是否启用质量压缩仅当启用上面其中一个时配置压缩才生效

        final int MAX_SIZE_OF_COMPRESSED_IMAGE = 2048 * 1024;
        // 2048 * 1024 = 2,097,152 bytes caps the compressed size at about 2 MB, and 2312 caps the
        // longer side in pixels; both pixel and quality compression are enabled.
        CompressConfig config = new CompressConfig.Builder()
                .setMaxSize(MAX_SIZE_OF_COMPRESSED_IMAGE)
                .setMaxPixel(2312)
                .enablePixelCompress(true)
                .enableQualityCompress(true)
                .create();
        takePhoto.onEnableCompress(config, true);
    }
}

/*
 * Builds and starts system intents for taking a photo, picking from the gallery and cropping, and
 * keeps the URI where the camera or the content-URI crop should write. startCamera and
 * buildCropIntent both replace outputUri, which the caller reads back through getOutputUri when
 * the result returns; the file-based crop writes to the given output file and leaves outputUri
 * alone. Crops return with request code 1004, or 1005 for the Secondary variants, so the activity
 * can tell them apart.
 */
package com.elmetia.pp.strategies;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.elmetia.pp.activities.BaseActivity;

import java.io.File;

/**
 * 拍照、相册选图和裁剪，向系统相机、相册和裁剪发起的Intent。
 */
public class PhotoIntentHelper {
    private BaseActivity activity;
    /**
     * Null until startCamera or buildCropIntent runs; each of those calls overwrites it.
     */
    private Uri outputUri = null;

    public PhotoIntentHelper(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Inserts an empty image row into MediaStore, on the external volume when storage is mounted
     * and on the internal volume otherwise; ContentResolver.insert may return null.
     */
    private Uri createMediaUri() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if (sdCardExist) {
            return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new ContentValues());
        } else {
            return activity.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                    new ContentValues());
        }
    }

    public Intent buildCropIntent(Uri uri, float aspectX, float aspectY,
                                  float outputX,
                                  float outputY, boolean returnData) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // A new row is created on each build and stored as outputUri before the intent is
        // returned, so building an intent without starting it still replaces the previous URI.
        Uri mediaUri = createMediaUri();
        setOutputUri(mediaUri);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Ratios and sizes are put as int extras.
        intent.putExtra("aspectX", Math.round(aspectX));
        intent.putExtra("aspectY", Math.round(aspectY));
        // Math.round turns each float into an int; for example, 0.5f becomes 1 and 299.4f becomes
        // 299.
        intent.putExtra("outputX", Math.round(outputX));
        intent.putExtra("outputY", Math.round(outputY));
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mediaUri);
        // Every start method here passes false, so the cropped image is read from the output URI
        // rather than from the result data.
        intent.putExtra("return-data", returnData);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        return intent;
    }

    public Intent buildCropIntentForFile(File input, File output, float aspectX, float aspectY,
                                         float outputX,
                                         float outputY, boolean returnData) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri uri;
        Uri outUri;
        // On API 24 and later the input file is shared through the FileProvider authority with
        // read and write grants. The output stays a file URI in both branches.
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(activity,
                    "com.elmetia.pp.fileProvider", input);
            outUri = Uri.fromFile(output);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(input);
            outUri = Uri.fromFile(output);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", Math.round(aspectX));
        intent.putExtra("aspectY", Math.round(aspectY));
        intent.putExtra("outputX", Math.round(outputX));
        intent.putExtra("outputY", Math.round(outputY));
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        intent.putExtra("return-data", returnData);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        return intent;
    }

    public Uri getOutputUri() {
        return outputUri;
    }

    public void setOutputUri(Uri outputUri) {
        this.outputUri = outputUri;
    }

    /**
     * 启动系统相机拍摄照片
     */
    public void startCamera(int requestCode, String dest) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(dest);
        Uri uri;
        // On API 29 and later the camera writes to a new MediaStore row and dest is not used. On
        // API 24 to 28 dest is shared through the FileProvider, and earlier versions use a plain
        // file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            uri = createMediaUri();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            uri = FileProvider.getUriForFile(activity,
                    "com.elmetia.pp.fileProvider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        setOutputUri(uri);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getOutputUri());
        // Lets the camera app write to a content URI that it does not own.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     *  启动系统相册选择照片
     */
    public void startGalleryPick(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Picks from the external images collection; the chosen item's URI comes back in the
        // result intent's data.
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 启动系统裁剪照片
     */
    public void startUriCrop(Uri uri, float ratioWidth, float ratioHeight, float thumbWidth,
                             float thumbHeight) {
        // Result returns with request code 1004; the output location is the MediaStore row now
        // held in outputUri.
        Intent intent = buildCropIntent(uri, ratioWidth, ratioHeight, thumbWidth, thumbHeight, false);
        activity.startActivityForResult(intent, 1004);
    }

    public void startFileCrop(File input, File output, float ratioWidth, float ratioHeight, float thumbWidth,
                             float thumbHeight) {
        Intent intent = buildCropIntentForFile(input, output, ratioWidth, ratioHeight, thumbWidth, thumbHeight, false);
        activity.startActivityForResult(intent, 1004);
    }

    /**
     * 启动系统裁剪照片
     */
    public void startUriCropSecondary(Uri uri, float ratioWidth, float ratioHeight, float thumbWidth,
                                      float thumbHeight) {
        Intent intent = buildCropIntent(uri, ratioWidth, ratioHeight, thumbWidth, thumbHeight, false);
        // Same as startUriCrop except that the result returns with request code 1005.
        activity.startActivityForResult(intent, 1005);
    }

    public void startFileCropSecondary(File input, File output, float ratioWidth, float ratioHeight, float thumbWidth,
                              float thumbHeight) {
        Intent intent = buildCropIntentForFile(input, output, ratioWidth, ratioHeight, thumbWidth, thumbHeight, false);
        activity.startActivityForResult(intent, 1005);
    }
}

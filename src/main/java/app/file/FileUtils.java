/*
 * Static helpers for files on Android storage. They create, clear and delete directories, read
 * files and asset lines, save bitmaps as JPEG, and write or append bytes. Most methods catch their
 * exceptions and report failure through a null, false or partial result rather than throwing.
 */
package app.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import lib.text.core.CityCodeUtil;
import lib.log.util.LogUtils;
import common.device.util.NetworkUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * 确保文件夹存在
     */
    public static boolean ensureDir(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        } else {
            // mkdirs also creates missing parent folders and returns false if any of them cannot
            // be made.
            return file.mkdirs();
        }
    }

    /**
     * 删除文件或文件夹
     * @param path 文件或文件夹的绝对路径
     */
    public static void deletePath(String path) {
        File file = new File(path);
        if (file.exists()) {
            if (file.isDirectory()) {
                // A folder must be emptied before File.delete can remove it.
                clearDirectory(file);
            }

            file.delete();
        }
    }

    /**
     * 清空文件夹
     */
    public static void clearDirectory(File dir) {
        if (dir != null && dir.isDirectory()) {
            for (File subFile : dir.listFiles()) {
                // A folder is emptied first, as File.delete removes only empty ones.
                clearDirectory(subFile);
                subFile.delete();
            }
        }
    }

    /**
     * 清空指定路径文件夹
     */
    public static void clearDirectoryAt(String dirPath) {
        clearDirectory(new File(dirPath));
    }

    /**
     * Each line of the asset is passed through CityCodeUtil.decode before it is kept. If opening
     * or reading fails, the lines read so far are returned, so the list may be empty or partial.
     */
    public static List<String> readAssetLines(Context context, String path){
        List<String> list = new ArrayList<>();
        // 先处理文件
        String infoEnc = null;
        try {
	        InputStream is = context.getResources().getAssets().open(path);
	        InputStreamReader isr = new InputStreamReader(is);
	        BufferedReader br = new BufferedReader(isr);

            while ((infoEnc = br.readLine()) != null) {
                infoEnc = CityCodeUtil.decode(infoEnc);
                list.add(infoEnc);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return list;
    }

    /**
     * 获取SD卡根目录路径
     * 如果sd卡不存在或者无法使用,则返回空串""
     */
    public static String getExternalPath(String path) {
        // The argument is appended with no separator, so it should start with one; "/maps" gives
        // the storage root followed by "/maps". The empty result tells callers that storage is not
        // mounted.
        if (NetworkUtils.isSdcardMounted()) {
            File sdDir = Environment.getExternalStorageDirectory();//sd卡目录
            String sdPath = sdDir.getAbsolutePath();
            return sdPath + path;
        } else {
            return "";
        }
    }

    /**
     * 判断文件是否存在
     *
     * @param path 文件的绝对路径
     */
    public static boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Returns null both when the file is missing and when reading fails, so callers cannot tell
     * these cases apart.
     */
    public static byte[] readBytes(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        FileInputStream input = null;
        ByteArrayOutputStream output = null;

        try {
            input = new FileInputStream(file);
            output = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int bytesRead;
            while ((bytesRead = input.read(buf)) != -1) {
                output.write(buf, 0, bytesRead);
            }
            return output.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed whether reading succeeded or not.
            try {
                if (input != null)
                    input.close();
                if (output != null)
                    output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    public static String readText(String path) {
        byte[] bytes = readBytes(path);
        if (bytes != null) {
            // The bytes are decoded with the platform default charset.
            return new String(bytes);
        }
        return null;
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        String fileName = path;
        try {
            FileOutputStream fos = new FileOutputStream(fileName);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            // Quality 100 is the highest JPEG quality; the target file is created or overwritten.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            LogUtils.log("照片保存成功");
        } catch (IOException e) {
            LogUtils.log("");
            e.printStackTrace();
        }
    }

    public static boolean writeBytes(String path, byte[] bytes) {
        // Overwrites any existing content rather than appending.
        return writeBytesAppend(path, bytes, false);
    }

    public static boolean writeBytesAppend(String path, byte[] bytes, boolean isAppend) {
        if (bytes != null) {
            File file = new File(path);
            // Missing parent folders are created first; false is returned if that fails.
            if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
                return false;
            }

            try {
                if (!file.exists()) {
                    file.createNewFile();
                }

                // With isAppend true the bytes go after the existing content, otherwise the file
                // is truncated first.
                FileOutputStream fileOutputStream = new FileOutputStream(file, isAppend);
                fileOutputStream.write(bytes);
                fileOutputStream.flush();
                fileOutputStream.close();

                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        // A null byte array writes nothing and counts as failure.
        return false;

    }

}

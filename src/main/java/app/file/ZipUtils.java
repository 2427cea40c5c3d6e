/*
 * Extracts a zip4j archive into the folder that holds the zip file. Entries whose resolved path
 * would leave that folder are skipped.
 */
package app.file;

import lib.log.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

public class ZipUtils {

    public static void unzip(String zipFilePath, String password) {
        try {
            ZipFile zFile = new ZipFile(zipFilePath);  // 首先创建ZipFile指向磁盘上的.zip文件
            // Unencrypted archives are extracted without a password.
            if (zFile.isEncrypted()) { // 有压缩文件没有加密的，可以不比设置密码，直接下一步解压
                zFile.setPassword(password); // 设置zip文件的密码.
            }
            List<FileHeader> fileHeaderList = zFile.getFileHeaders();
            LogUtils.log("");
            // 将压缩文件中的每个文件和文件夹都进行解压，这个是循环逐步解压的
            String destPath = zFile.getFile().getParent();
            for (int i = 0; i < fileHeaderList.size(); i++) {
                FileHeader fileHeader = (FileHeader) fileHeaderList.get(i);
                // An entry such as "../x" would land outside destPath, so it is skipped rather
                // than extracted.
                if (!isWithinDir(destPath, fileHeader.getFileName())) {
                    continue;
                }
                zFile.extractFile(fileHeader, destPath);// 将压缩文件解压到当前目录下
            }
            LogUtils.log("");
        } catch (Exception e) {
            // Errors are printed, not thrown, so a failed unzip leaves any entries already
            // extracted in place.
            e.printStackTrace();
        }
    }

    private static boolean isWithinDir(String dirPath, String entryName) throws IOException {
        // Canonical paths resolve "." and ".." segments and symbolic links before the comparison.
        File base = new File(dirPath).getCanonicalFile();
        File target = new File(base, entryName).getCanonicalFile();
        String basePath = base.getPath();
        String targetPath = target.getPath();
        // The trailing separator stops "/data/app2" from matching base "/data/app"; an entry
        // "../y" under "/data/app" resolves to "/data/y" and is rejected.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }
}

/*
 * Computes a message digest of a file's bytes and returns it as a lowercase hex string. hashFile
 * calls computeDigest, which streams the file through a MessageDigest, and then formats each
 * digest byte as two hex digits.
 */
package app.file;

import lib.log.util.LogUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileHasher {

    /**
     * 计算文件hash
     */
    private static byte[] computeDigest(String path) throws Exception {
        InputStream fis = new FileInputStream(path);
        // The file is read in 1024-byte chunks, so a file of any size is hashed without loading it
        // whole.
        byte[] buffer = new byte[1024];
        MessageDigest digest = MessageDigest.getInstance("");
        int numRead = 0;
        while ((numRead = fis.read(buffer)) != -1) {
            if (numRead > 0) {
                digest.update(buffer, 0, numRead);
            }
        }
        fis.close();
        return digest.digest();
    }

    /**
     * 得到文件hash的十六进制字符串
     */
    public static String hashFile(String path) {
        String hash = "";
        try{
            byte[] bInput = computeDigest(path);
            for (int i = 0; i < bInput.length; i++) {
                // Adding 0x100 forces three hex digits so substring(1) keeps exactly two; for byte
                // 0x0a, 10 + 256 = 266 gives "10a", then "0a".
                hash += Integer.toString((bInput[i] & 0xff) + 0x100, 16).substring(1);
            }
        }catch(Exception e){
            // Any failure to open, read or create the digest happens before the loop, so the hash
            // stays empty.
            LogUtils.debug("HashHelper",e.toString());
        }
        return hash;
    }
}

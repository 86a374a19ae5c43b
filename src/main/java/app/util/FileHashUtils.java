/*
 * Computes a file's MD5 digest as a lowercase hex string by streaming the file through a
 * MessageDigest in 1024-byte chunks.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileHashUtils {
    private static String updateDigest(MessageDigest digest, File file) throws IOException {
        byte[] buffer = new byte[1024];
        int len;

        try (FileInputStream fis = new FileInputStream(file)) {
            while ((len = fis.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        }

        // digest() finishes the hash and resets the digest. MD5 gives 16 bytes, so the result is
        // 32 hex characters.
        byte[] hashedBytes = digest.digest();

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hashedBytes.length; i++) {
            // Adding 0x100 forces three hex digits, so substring(1) keeps a leading zero. Byte
            // 0x0a gives 266, then "10a", then "0a". Byte -1 gives 511, then "1ff", then "ff".
            sb.append(Integer.toString((hashedBytes[i] & 0xff) + 0x100, 16).substring(1));
        }

        return sb.toString();
    }

    public static String computeMd5(File file) {
        String digestString = null;

        MessageDigest digest = null;

        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try {
            digestString = updateDigest(digest, file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Null when reading the file failed with an IOException.
        return digestString;
    }
}

package library.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 算法实现类。
 * 
 */
public class MD5Util {

    /**
     * 用于获取一个String的md5值。
     * 
     * @param string 需要被转换的字符串。
     * @return String 输入值的md5。
     */
    public static String getMD5FromString(String string) {
        // Null input yields an empty string, not a digest.
        String out = "";
        if (string == null) {
            return out;
        }
        // getBytes uses the platform default charset, so the digest depends on that charset for
        // non-ASCII text.
        byte[] bytes = string.getBytes();
        out = MD5Util.md5Hex(bytes);
        return out;
    }
    
    /**
     * 文件md5值
     * 
     * @param file 文件
     * @return md5
     */
    public static String getMD5FromFile(File file) {
        return getMD5FromFile(file, null);
    }
    
    /**
     * 文件md5值
     * 
     * @param file 文件
     * @param listener 取值进度
     * @return md5
     */
    public static String getMD5FromFile(File file, OnDigestProgressListener listener) {
        // An empty string is returned on any failure, including a missing file.
        String out = "";
        MessageDigest digester = null;
        try {
            digester = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
        }
        if (digester == null) {
            return out;
        }
        FileInputStream fis = null;   
        try {   
            fis = new FileInputStream(file);
            long fileLen = file.length();
            long totalLen = 0;
            byte[] buffer = new byte[1024];   
            int len;   
            while ((len = fis.read(buffer, 0, buffer.length)) != -1) {   
                digester.update(buffer, 0, len);
                if (listener != null) {
                    totalLen += len;
                    // Progress is a percentage from 0 to 100. For example, 512 of 2048 bytes read
                    // gives 25. An empty file reads nothing, so there is never a division by zero.
                    listener.onDigestProgress((int) (totalLen * 100 / fileLen));
                }
            }
            // Zero-padded to 32 hex digits (two per byte), so a digest starting with 0x0F keeps its
            // leading zero.
            out = String.format("%032X", new BigInteger(1, digester.digest()));
        } catch (Exception e) {
            Logger.debug(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                }
            }
        }   
    
        return out;   
    }
    
    /**
     * 使用MD5进行摘要，并且返回16进制表示
     * @param data need to digest data
     * @return digested hex str
     */
    private static String md5Hex(byte[] data) {
        String out = "";
        MessageDigest digester = null;
        try {
            digester = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
        }
        if (digester == null) {
            return out;
        }
        digester.update(data);
        out = String.format("%032X", new BigInteger(1, digester.digest()));
        return out;
    }
    
    /**
     * 数字摘要进度监听器。
     * 
     */
    interface OnDigestProgressListener {
        /**
         * 用于获取当前摘要进度。
         * @param progress 当前进度。
         */
        void onDigestProgress(int progress);
    }
}

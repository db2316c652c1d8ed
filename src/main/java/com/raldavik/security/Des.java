/*
 * DES encryption and decryption of byte arrays with a string key. Both directions build the
 * SecretKey the same way, from the key string's default-charset bytes through DESKeySpec and
 * SecretKeyFactory, so the same key string reverses the operation. Encryption returns null on
 * failure; decryption throws.
 */
package com.raldavik.security;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Des {
    /**
     * Round-trips a fixed string through both methods and prints each result to stdout.
     */
    public static void test() throws UnsupportedEncodingException {
        String testStr = "test des";
        String key = "KEY_HERE";
        byte[] bytes = desEncrypt(testStr.getBytes(), key);
        System.out.println("加密后内容为：" + new String(bytes));
        try {
            bytes = desDecrypt(bytes, key);
            System.out.println("加密前内容为：" + new String(bytes));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
     * 加密
     * 1.由密钥字符串构造DESKeySpec
     * 2.通过密钥工厂产生密钥
     * 3.创建和初始化密码器
     * 4.内容加密
     * 5.返回加密后的字节数组，出错时返回null
     */
    public static byte[] desEncrypt(byte[] contentBytes, String key) {
        // Stays null if any step below throws, since every Throwable is caught and only printed.
        byte[] result = null;
        try {
            // 生成一个可信任的随机数源
            SecureRandom sr = new SecureRandom();
            // 从原始密钥数据创建DESKeySpec对象
            DESKeySpec dks = new DESKeySpec(key.getBytes());
            // 创建一个密匙工厂，然后用它把DESKeySpec转换成 一个SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // DESKeySpec above uses only the first 8 key bytes and rejects a shorter key, which
            // ends in the catch below.
            SecretKey key2 = keyFactory.generateSecret(dks);
            // Cipher对象实际完成加密操作
            Cipher cipher = Cipher.getInstance("DES");
            // 用密匙初始化Cipher对象
            cipher.init(Cipher.ENCRYPT_MODE, key2, sr);
            // 正式执行加密操作
            result = cipher.doFinal(contentBytes);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /*
     * 解密
     */
    public static byte[] desDecrypt(byte[] contentBytes, String key)
            throws Exception {

        // DES算法要求有一个可信任的随机数源
        SecureRandom sr = new SecureRandom();

        // 从原始密匙数据创建一个DESKeySpec对象
        DESKeySpec dks = new DESKeySpec(key.getBytes());

        // 创建一个密匙工厂，然后用它把DESKeySpec对象转换成
        // 一个SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory
                .getInstance("DES");

        // A key under 8 bytes makes the DESKeySpec above throw, and that exception reaches the
        // caller.
        SecretKey key2 = keyFactory.generateSecret(dks);

        // Cipher对象实际完成解密操作
        Cipher cipher = Cipher.getInstance("DES");

        // 用密匙初始化Cipher对象
        cipher.init(Cipher.DECRYPT_MODE, key2, sr);

        // 真正开始解密操作
        return cipher.doFinal(contentBytes);
    }
}

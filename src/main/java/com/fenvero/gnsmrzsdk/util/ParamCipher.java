/*
 * Encrypts a parameter string with RSA using PKCS#1 v1.5 padding under a built-in X.509 public key
 * and returns the result as Base64. The UTF-8 bytes are cut into blocks of at most 245 bytes; each
 * block is encrypted on its own and the ciphertexts are joined in order. Any exception prints a
 * stack trace and makes encrypt return null, so callers must expect null.
 */
package com.fenvero.gnsmrzsdk.util;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class ParamCipher {
    private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    public static String publicKey;
    static {
        publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApWLKrgtdT6iR8hK3fD/rN9P150pDbvkG+5kp4e2P7g5ysCGtyK5M9LUGy6Cxjdb7+wv5p3J0hM8yV/YWXdgQW870kDFFp5RRI7+pBm4IcpnbVK2+ze90a9u0HPpWT5vAGOkhH5TGSZWQbqXIdhtj2tF538TnKJFoclQhBnJzQh1S2SJFo+E6NqRF7OkpI1PB7RaHgTaa2EenOS0ZgFzb5CwHoKjjjScVhvMFHp+D+G57wnSoyqqmxOZJHFRjuL+kq0wNxBzXFIDI4fHQWEJCMf8KlR3XlzzKZXJ6A/LeIeHJXS9N5Mfub5HmV4nUTEYkF0XOvFIlJs3C3/dfU5wVmQIDAQAB";
    }

    /*
     * 参数加密
     */
    public static String encrypt(String params) {
        try {
            // PKCS#1 v1.5 padding takes 11 bytes, so one block must not exceed the modulus length
            // minus 11; a block that is too long would make doFinal throw.
            int MAX_ENCRYPT_BLOCK = 245; // 将字符串转成byte数组
            byte[] bytes = params.getBytes("UTF-8");
            // 获得公钥
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // The key is decoded and rebuilt on every call; nothing is cached between calls.
            byte[] publicBytes = Base64Codec.decode(publicKey);
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicBytes);          KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            //获取公钥
            Key publicKey = keyFactory.generatePublic(x509KeySpec);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            int inputLen = bytes.length;
            int offSet = 0;
            byte[] cache;
            int i = 0; // 对数据分段加密
            // For 600 input bytes the loop runs three times on 245, 245 and 110 bytes, and each
            // pass adds one ciphertext block the length of the modulus.
            ByteArrayOutputStream out = new ByteArrayOutputStream();           while (inputLen - offSet > 0) {
                if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                    cache = cipher.doFinal(bytes, offSet, MAX_ENCRYPT_BLOCK); }
                else {
                    cache = cipher.doFinal(bytes, offSet, inputLen - offSet); }
                // The next offset comes from the number of blocks done, i times 245.
                out.write(cache, 0, cache.length); i++; offSet = i * MAX_ENCRYPT_BLOCK; }
            byte[] data = out.toByteArray();            out.close();
            return Base64Codec.encode(data);
        } catch (Exception e) {
            e.printStackTrace();
        }  return null;   }

}

/*
 * Encrypts text with an RSA public key given as Base64 X.509 data. The key is decoded, the UTF-8
 * bytes are cut into blocks of at most 117 bytes, each block is encrypted on its own, and the
 * joined ciphertext is returned as one Base64 line.
 */
package com.fenvero.jsgnsmrz.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥分段加密（RSA/ECB/PKCS1Padding，每段 117 字节），各段密文拼接后整体 Base64
 */
public class SubRsaUtil {
    /** 网证机注册报文所用公钥（X.509，Base64） */
    public static final String publicKey_wzjrg = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCV4ON/M7RdyQB0MPfI4cH056PuoMg39Uvy8sE6iZ1SWMYKlFFZ+6cwzkPWhNWdxpzWf9+hRKDD6Ui9dgk5PXqFv14fxLATn9bbs3Ij9bioyLoIYcxMig4SBIHu7Gknk0L7wqJKyvdwLSN4QvX/tLjB+7GHf+SQTyO1Gero6Lwn+QIDAQAB";

    /**
     * PKCS#1 v1.5 padding takes 11 bytes per block, so 117 bytes fits a 128-byte modulus.
     */
    private static final int MAX_ENCRYPT_BLOCK = 117;

    public static String rsaEncrypt(String publicKey, String text) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // For example, 300 bytes give blocks of 117, 117 and 66, producing three ciphertext
            // blocks. Empty text skips the loop and yields an empty string.
            for (int offset = 0; offset < data.length; offset += MAX_ENCRYPT_BLOCK) {
                // doFinal resets the cipher after each block, so one instance serves all blocks.
                out.write(cipher.doFinal(data, offset, Math.min(MAX_ENCRYPT_BLOCK, data.length - offset)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Key, algorithm and padding failures all become one unchecked exception.
            throw new RuntimeException("RSA加密失败", e);
        }
    }
}

/*
 * Encrypts text with the fixed public key and decrypts it with the fixed private key on the same
 * curve. Each call builds its own key parameters and a fresh engine, works on UTF-8 bytes and
 * carries the ciphertext as lowercase hex. Any failure is thrown again as an unchecked exception
 * with the cause attached.
 */
package com.fenvero.jsgnsmrz.SM;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * SM2 加解密（sm2p256v1 曲线，C1C3C2），密文为十六进制字符串（以 "04" 开头）。
 * 公钥加密、私钥解密；后台使用同一密钥对。
 */
public class SM2Utils {
    /** 公钥：未压缩点 04||X||Y 的十六进制 */
    public static final String PUBLIC_KEY = "04a60b523d8e01d21ab0a22b6838a2241785083611af9872dd8e00b331919dc6e4f32edfb18337cfae63738aa8bf719f43f2b906e00255ecf13ef8b13c316cd1f3";
    /** 私钥 D 的十六进制 */
    public static final String PRIVATE_KEY = "41cbedad5ec05a48609cb656f1be1f794a9908f12464122a3755e6f58d16ca79";

    /**
     * The curve parameters are looked up once, when the class loads, and shared by both
     * directions.
     */
    private static final X9ECParameters X9 = GMNamedCurves.getByName("sm2p256v1");
    /**
     * The domain is built from the curve, the base point G, the order N and the cofactor H.
     */
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(X9.getCurve(), X9.getG(), X9.getN(), X9.getH());

    public static String encrypt(String data) {
        try {
            ECPublicKeyParameters pub = new ECPublicKeyParameters(X9.getCurve().decodePoint(Hex.decode(PUBLIC_KEY)), DOMAIN);
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            // A new random ephemeral point is used each time, so encrypting the same text twice
            // gives different ciphertexts.
            engine.init(true, new ParametersWithRandom(pub, new SecureRandom()));
            byte[] in = data.getBytes(StandardCharsets.UTF_8);
            // The ciphertext is the input length plus 97 bytes: a 65-byte C1 point and a 32-byte
            // C3 digest. For example, 10 input bytes give 107 bytes, which is 214 hex characters.
            return Hex.toHexString(engine.processBlock(in, 0, in.length));
        } catch (Exception e) {
            throw new RuntimeException("SM2加密失败", e);
        }
    }

    public static String decrypt(String data) {
        try {
            ECPrivateKeyParameters pri = new ECPrivateKeyParameters(new BigInteger(PRIVATE_KEY, 16), DOMAIN);
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(false, pri);
            // trim removes surrounding whitespace before hex decoding. Bad hex, or a ciphertext
            // that fails the digest check, ends up in the catch.
            byte[] in = Hex.decode(data.trim());
            return new String(engine.processBlock(in, 0, in.length), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException("SM2解密失败", e);
        }
    }
}

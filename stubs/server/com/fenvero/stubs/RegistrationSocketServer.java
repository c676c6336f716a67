/*
 * Stand-in server (test code) for the network-ID registration socket that register_wzj/HttpSocket talks to
 * (System properties jsgnsmrz.socket.host / jsgnsmrz.socket.port), on 127.0.0.1. It reads up to "end&end",
 * Base64-decodes and RSA-decrypts the message (RSA/ECB/PKCS1Padding, 128-byte blocks) with the private half
 * of SubRsaUtil's key, registers the account in the BackendServer it is given, and answers Base64 of
 * {status, msg}: "0" when registered, "1" when the message is refused.
 */
package com.fenvero.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

public class RegistrationSocketServer {
    /** the private half of SubRsaUtil's key (publicKey_wzjrg), PKCS#8, Base64 */
    static final String PRIVATE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEAAoGBAJXg438ztF3JAHQw98jhwfTno+6gyDf1S/LywTqJnVJYxgqUUVn7pzDOQ9aE1Z3GnNZ/36FEoMPpSL12CTk9eoW/Xh/EsBOf1tuzciP1uKjIughhzEyKDhIEge7saSeTQvvCokrK93AtI3hC9f+0uMH7sYd/5JBPI7UZ6ujovCf5AgMBAAECfyXDA46I+Giou/SKYeO6/aM2uZbl64wtwXT0tLqK8ZhNxZfkxpplTTp+vZjO3wNhhyKEFVQMdnTl0e3qT2iclMG4aQPX+/AfiPj46pV41pS0OI9yyP6rhG9/fQwAUcB2K96hRBJeb2wD/fLxT0yrh8xpuBBNIkfcDUfGWXEmlMkCQQCaKpAUgFlelZajjUbnedpcQMNGe1MNBKvlAQgTf99tiO/MHkN7TxvH5Bmuys60GgjbChqWMhhGyr/2K/9CkLQlAkEA+OFDRQbrcP1qvPx0UgcHzoAoptglU1BsBAWvUn8ZY40StH1GR7EZDkV2pvyWSrilgdMtVBNiOp/YD2LD8X0SRQJBAJBfl7p7UDZRpFbZ8TLJXILUa4tP5sDkRQ4a3zNTpytu+BKRrOSHex7BMIQOjXEAiJaIacmKdE2nhgnFvjDaTrkCQQDro0wvtMeCKU3ANT5k06c+ivTyUz+zzDcY79D5SMFfEhidrua1xiW072vR2uDpSj3Z13nZWqjsXJ8Soi5nHEYJAkBn0Ci2jwwG2l6UGo3HOXXWt/AN+V0v4DqI7xTNlb7lCeg7LmnLrnD1sTsv93kXuBAGB+D7cpQDIyeFYHBeW7+m";
    private static final String END = "end&end";

    private final BackendServer backend;
    private ServerSocket server;

    public RegistrationSocketServer(BackendServer backend) {
        this.backend = backend;
    }

    public RegistrationSocketServer start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try (Socket s = server.accept()) {
                        s.setSoTimeout(60000);
                        String reply = answer(readMessage(s.getInputStream())).toJSONString();
                        s.getOutputStream().write(Base64.getEncoder().encode(reply.getBytes(StandardCharsets.UTF_8)));
                        s.getOutputStream().flush();
                    } catch (IOException e) {
                        if (!server.isClosed()) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, "registration-socket-stand-in");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    /** the text before "end&end" (or up to the end of the stream) */
    private static String readMessage(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
            if (new String(out.toByteArray(), StandardCharsets.UTF_8).contains(END)) {
                break;
            }
        }
        String s = new String(out.toByteArray(), StandardCharsets.UTF_8);
        return s.contains(END) ? s.substring(0, s.indexOf(END)) : s;
    }

    /** fields read: IDCode, xingming, Mobile, Rzpass, takePic (WZJRegiUtils.getData) */
    private JSONObject answer(String message) {
        JSONObject j;
        try {
            j = JSON.parseObject(decrypt(message.trim()));
        } catch (Exception e) {
            return reply("1", "报文解析失败");
        }
        try {
            backend.addVerifiedAccount(j.getString("IDCode"), j.getString("xingming"), j.getString("Mobile"),
                    j.getString("Rzpass"), j.getString("takePic"));
        } catch (BackendServer.Fail f) {
            return reply("1", f.getMessage());
        }
        return reply("0", "注册成功");
    }

    private static JSONObject reply(String status, String msg) {
        return new JSONObject(true).fluentPut("status", status).fluentPut("msg", msg);
    }

    static String decrypt(String base64) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] data = Base64.getMimeDecoder().decode(base64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += 128) {
            out.write(cipher.doFinal(data, i, Math.min(128, data.length - i)));
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}

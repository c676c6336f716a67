/*
 * Sends one text request over a plain TCP socket and returns the whole reply as a string. The
 * request is written as UTF-8, then output is shut down to mark its end, and the reply is read
 * until the server closes the connection. Host and port come from the system properties
 * jsgnsmrz.socket.host and jsgnsmrz.socket.port, each with a built-in default.
 */
package com.fenvero.jsgnsmrz.register_wzj;

import com.fenvero.jsgnsmrz.utils.myUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class HttpSocket {
    public static String send(String s){
        myUtils.log("Socket参数",s);
        Socket socket=null;
        try {
            //创建一个客户端socket
            socket=new Socket(System.getProperty("jsgnsmrz.socket.host", "203.0.113.10"), Integer.getInteger("jsgnsmrz.socket.port", 8060));
            // Each read waits at most 60 seconds (60*1000 ms); a longer stall throws
            // SocketTimeoutException, which the catch below handles.
            socket.setSoTimeout(60*1000);
            // This constructor either connects or throws, so the else branch only logs.
            if(socket.isConnected()){
                myUtils.log("Socket","isConnected");
            }else{
                myUtils.log("Socket","isConnected-false");
            }
            myUtils.log("Socket：","------------开始写信息------------------");
            //输出流
            OutputStream outputStream = socket.getOutputStream();
            PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(outputStream,"UTF-8"),true);
            printWriter.write(s);
            printWriter.flush();
            // Half-closes the socket so the server sees the end of its input while this side can
            // still read.
            socket.shutdownOutput();
            myUtils.log("Socket：","------------写信息完毕------------------");

            byte[] buf=new byte[1024];
            InputStream inputStream=socket.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            for (int len; (len=inputStream.read(buf)) != -1; ){
                baos.write(buf, 0, len);
            }
            String result=null;
            // An empty reply leaves result null.
            if(baos.size()>0){
                result = new String(baos.toByteArray(), "UTF-8");
                myUtils.log("Socket我是客户端，服务器说：",result);

            }
            inputStream.close();
            printWriter.close();
            outputStream.close();
            socket.close();
            return result;

        }catch(Exception e){
            e.printStackTrace();
            if(socket!=null){
                try {
                    socket.close();
                } catch (IOException e1) {
                }
            }
            myUtils.log("Socket异常：",e.toString());
            // Any failure, timeouts included, returns the exception's text instead, so callers
            // always get a string back.
            return e.toString();
        }

    }
}

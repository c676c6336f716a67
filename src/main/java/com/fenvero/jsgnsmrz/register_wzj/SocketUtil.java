/*
 * Sends one UTF-8 text message over a new TCP connection to a fixed host and port, reads the reply
 * until the peer ends the stream, and returns it decoded as UTF-8. tcpPost opens and closes the
 * socket, and readStream drains and closes its input. Failures come back as exception text in
 * place of a reply rather than being thrown. Because the method is static synchronized, only one
 * call runs at a time.
 */
package com.fenvero.jsgnsmrz.register_wzj;

import com.fenvero.jsgnsmrz.utils.myUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketUtil {



	/**
	 * Returns the reply, "" when the peer sends nothing, exception text on failure, or null only
	 * when the host or port is blank.
	 */
	public static synchronized String tcpPost(String msg) {

		String rs = "";
		Socket socket = null;
		OutputStream out = null;
		InputStream in = null;
		String ip = "203.0.113.10";
		String port = "8061";
		if (ip != null && !"".equals(ip) && port != null && !"".equals(port)) {
			int portNum = Integer.parseInt(port);
			myUtils.log("clientIp：" + ip, " clientPort：" + port);
			try {
				socket = new Socket(ip, portNum);
				socket.setSendBufferSize(4096);
				socket.setTcpNoDelay(true);
				// A blocked read gives up after 60 seconds, and the timeout's text becomes the
				// result.
				socket.setSoTimeout(60 * 1000);
				socket.setKeepAlive(true);
				out = socket.getOutputStream();
				in = socket.getInputStream();
				myUtils.log("准备发送报文：", msg);
				out.write(msg.getBytes("UTF-8"));
				out.flush();
				// This returns only at end of stream, so the server must close its side after
				// replying or the call waits for the timeout.
				byte[] inbuff = readStream(in);
				if (inbuff != null && inbuff.length > 0) {
					rs = new String(inbuff, "UTF-8");
				}
				
			} catch (Exception e) {
				myUtils.log("tcpPost发送请求异常：", e.getMessage());
				rs = e.toString();
			} finally {
				myUtils.log("tcpPost(rs)：", rs);
				try {
					if (out != null) {
						out.close();
					}
					if (in != null) {
						in.close();
					}
                    if (socket != null) {
                        socket.close();
                    }
				} catch (IOException e) {
					e.printStackTrace();
					// A failure while closing replaces any reply already read.
					rs = e.toString();
				}
			}
			return rs;
		}
		myUtils.log("", "Ip或端口不存在...");
		return null;
	}

	/**
	 * 读流
	 */
	private static byte[] readStream(InputStream inStream) {
		if (inStream == null) {
			return null;
		}
		ByteArrayOutputStream bout = null;
		byte[] buffer = null;
		try {
			buffer = new byte[1024];
			int len = 0;
			bout = new ByteArrayOutputStream();
			// read fills at most 1024 bytes per pass, so a 2500-byte reply arrives as 1024 + 1024
			// + 452 bytes, appended in order.
			while ((len = inStream.read(buffer)) != -1) {
				bout.write(buffer, 0, len);
			}
			return bout.toByteArray();
		} catch (IOException e) {
			myUtils.log("读取流信息异常", e.toString());
			e.printStackTrace();
			// The error text is encoded with the platform charset, and tcpPost then decodes it as
			// UTF-8.
			return (e.toString()).getBytes();
		} finally {
			try {
				if (bout != null) {
					bout.close();
				}
				if (inStream != null) {
					// Closing a socket's input stream also closes the socket, so tcpPost later
					// closes resources that are already closed.
					inStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A return inside finally overrides the value returned above.
				return e.toString().getBytes();
			}
		}
	}
}

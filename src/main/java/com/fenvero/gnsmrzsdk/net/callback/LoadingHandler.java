package com.fenvero.gnsmrzsdk.net.callback;

/**
 * JsonCallback 用的进度框。
 */
public class LoadingHandler extends DefaultProgressHandler {
}

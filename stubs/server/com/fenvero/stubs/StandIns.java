/*
 * Stand-in servers (test code): starts BackendServer (app backend and SDK server) and the
 * RegistrationSocketServer on 127.0.0.1 and prints the settings that point the app at them.
 * Usage: StandIns [httpPort (default 18080)] [socketPort (default 18060)]; runs until killed.
 */
package com.fenvero.stubs;

public class StandIns {
    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : 18060;
        BackendServer backend = new BackendServer().start(httpPort);
        RegistrationSocketServer socket = new RegistrationSocketServer(backend).start(socketPort);
        System.out.println("jsgnsmrz.host=" + backend.base());
        System.out.println("gnsmrzsdk.host=" + backend.sdkBase());
        System.out.println("jsgnsmrz.socket.host=127.0.0.1");
        System.out.println("jsgnsmrz.socket.port=" + socket.port());
        Thread.sleep(Long.MAX_VALUE);
    }
}

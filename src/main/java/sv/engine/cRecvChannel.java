/*
 * Listens on the client port and starts one cRecvHandler thread per accepted server connection, so
 * incoming messages are handled concurrently.
 */
package sv.engine;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 *  Accepts connections from the server and hands each to a receiving handler.
 */
public class cRecvChannel extends Thread {

    private ServerSocket sock = null;
    static SV2Engine engine;

    /**
     * Binding happens in the constructor, so a port that cannot be bound ends the process before
     * the thread starts.
     */
    public cRecvChannel(SV2Engine backend, int port) {
        engine = backend;

        try {
            sock = new ServerSocket(port); }
        catch (Exception e) {
            System.err.println("Can't create server socket.");
            System.exit(1);
        }
    }

    /**
     * Any accept failure ends the loop and the thread, after which no further messages are
     * received.
     */
    public void run() {
        Socket client;
        Thread thr;
        Vector threads = new Vector(5, 2);
        while(true) {
            try {
                client = sock.accept();
                thr = new cRecvHandler(client, engine);
                thr.start();
                threads.addElement(thr);

                // Walking backwards keeps indexes valid while finished handlers are removed after
                // each new accept.
                for (int i = threads.size() - 1; i >= 0; i--)
                    if (!((cRecvHandler)threads.elementAt(i)).isAlive())
                        threads.removeElementAt(i); }
            catch (Exception e) {
                System.err.println("Can't accept a connection by server socket.");
                return;
            }
        }
    }
}

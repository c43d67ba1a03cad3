/*
 * Accepts TCP connections on one port and gives each to its own RecvHandler thread, passing the
 * shared cache directory and server. The run loop keeps references to the handlers it started.
 * Once closeConnection stops the loop, run closes the connection of each handler still listed and
 * then closes the server socket.
 */
package sv.server;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class RecvChannel extends Thread {

    private ServerSocket sock = null;
    private SV2Server server;
    /**
     * Volatile because closeConnection clears it from another thread while run polls it.
     */
    private volatile boolean listening = true;
    private File cache_dir;

    public RecvChannel(int port, File p, SV2Server s) {
        server = s;
        cache_dir = p;
        try {
            sock = new ServerSocket(port);
        } catch (Exception e) {
            System.err.println("Can't create SV2 server socket.");
            System.exit(1);
        }
    }

    public void closeConnection() {
        // Cleared before the socket is closed so that the exception from the interrupted accept is
        // not reported as a failed connection.
        listening = false;
        try {
            sock.close();	// ends a waiting accept
        } catch (Exception e) {
        }
    }

    public void run() {
        Vector handlers = new Vector(5, 2);

        while (listening) {

            // Get an incoming Socket connection
            try {
                Socket s = sock.accept();
                Thread t = new RecvHandler(s, cache_dir, server);
                t.start();
                handlers.addElement(t);
            } catch (Exception e) {
                // Any failure here, including the accept ended by closeConnection, only skips to
                // the purge step, after which the loop rechecks the flag.
                if (listening) System.out.println("Connection failed ...");
            }

            // Check the vector of thread references for dead ones
            // Purge the dead ones from the vector
            for (int i = 0; i < handlers.size(); i++) {
                if (!((RecvHandler) handlers.elementAt(i)).isAlive()) {
                    handlers.removeElementAt(i);
                }
            }
        }

        // When the server is shutting down, close the connections
        // of all the handlers.
        for (int i = 0; i < handlers.size(); i++) {
            RecvHandler t = (RecvHandler) handlers.elementAt(i);
            try {
                t.closeConnection();
            } catch (Exception e) {
                System.out.println("Channel closing exception...");
            }
        }
        handlers.removeAllElements();
        try {
            sock.close();
        } catch (Exception e) {
        }
    }
}

/*
 * Sets up the server. It creates a fresh cache directory, builds the SendChannel and a RecvChannel
 * listening on the given port, both sharing that directory, and starts the receiver thread.
 * killServer, reached from a handler's kill command, deletes the directory's entries and the
 * directory, stops the receiver and exits the process.
 */
package sv.server;

import java.io.File;

public class SV2Server {

    File cache_dir = null;
    RecvChannel receiver;
    SendChannel sender;

    /**
     * Construct SV2 Server object: receiver and sender.
     */
    public SV2Server(int port, String dir) {
        // The directory comes first because both channels are given cache_dir; the receiver starts
        // last, so the sender exists before any connection is handled.
        initChacheDir(dir);
        sender = new SendChannel(cache_dir);
        receiver = new RecvChannel(port, cache_dir, this);
        receiver.start();
    }

    public File getChacheDir() {
        return cache_dir;
    }

    public SendChannel getSender() {
        return sender;
    }

    private void initChacheDir(String dir) {
        cache_dir = new File(dir);
        // The path must not exist yet; an existing one, even an empty directory, stops the process
        // with status 1.
        if (cache_dir.exists()) {
            System.out.println("Cache directory is used by someone, choose the other!");
            System.exit(1);
        } else {
            if (!cache_dir.mkdir()) {
                System.out.println("Cache directory creation failed.");
                System.exit(1);
            }
        }
        if (!cache_dir.canRead() || !cache_dir.canWrite()) {
            System.out.println("Can't read or write the cache directory.");
            System.exit(1);
        }
    }

    // delete temporary files
    public void killServer() {
        if (cache_dir != null && cache_dir.exists()) {
            String[] list = cache_dir.list();
            for (int i = 0; i < list.length; i++) {
                File f = new File(cache_dir, list[i]);
                f.delete();
            }
            cache_dir.delete();
        }
        receiver.closeConnection();
        System.out.println("The SV2 server is killed.");
        System.exit(0);
    }
}

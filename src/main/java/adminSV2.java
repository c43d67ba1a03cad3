/*
 * Administers the SV2 server from the command line: the first argument chooses start or kill, and
 * both paths ask on standard input for a port. Start also asks for a cache directory, whose
 * default depends on the operating system, and constructs an SV2Server with the two answers. Kill
 * opens a socket to that port on the local host and writes the single KILL_SERVER integer. A
 * failure in either path prints a message and exits with status 0.
 */
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;

import sv.engine.SV2Protocol;
import sv.server.SV2Server;

public class adminSV2
{
    public static void main(String[] args)
	throws IOException
    {
	// printUsage calls System.exit, so execution never reaches args[0] without an argument.
	if (args.length < 1)
	    printUsage();

	BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
	int port = 7653;
	

	if (args[0].equalsIgnoreCase("start")) {
	    String osname = System.getProperty("os.name");
	    String cache_dir = "/tmp/sv2/";
	    // A match after the first character counts, so "Windows 10" gives index 1 and switches to
	    // the C: path; a name starting with "indow" would not.
	    if (osname.indexOf("indow") > 0) {
		cache_dir = "C:\\temp\\sv2\\";
	    }
	    
	    try {
		System.out.println("Enter the server port number(" + 
				   port + "): ");

		System.out.print("> ");
		String str = stdin.readLine();
		// An empty answer or end of input keeps 7653, while a non-numeric one throws
		// NumberFormatException and ends in the failure message below.
		if (str == null || str.length() < 1)
		    port = 7653;
		else
		    port = Integer.valueOf(str).intValue();

		System.out.println("Enter the cache directory(" + 
				   cache_dir + "): ");
		System.out.print("> ");
		str = stdin.readLine();
		if (str == null || str.length() < 1)
		    str = cache_dir;
		else
		    cache_dir = str;

		System.out.print("\nThe NPAC SV2 server starts at ");
		System.out.println("port number " + port + ".\n");

		SV2Server server = new SV2Server(port, cache_dir);
	    }
	    catch (Exception e) {
		System.out.println("Can't start the server:");
		System.exit(0);
	    }
	}
	else if (args[0].equalsIgnoreCase("kill")) {
	    try {
		System.out.println("Enter the server port number(" + 
				   port + "): ");
		System.out.print("> ");
		String str = stdin.readLine();
		if (str == null || str.length() < 1)
		    port = 7653;
		else
		    port = Integer.valueOf(str).intValue();
		Socket socket = null;
		DataOutputStream dos;
		socket = new Socket(InetAddress.getLocalHost(), port);
		dos = new DataOutputStream(socket.getOutputStream());
		dos.writeInt(SV2Protocol.KILL_SERVER);
		dos.close();
		socket.close();
	    }
	    catch (Exception e) {
		System.out.println("Can't quit the server:");
		System.exit(0);
	    }
	}
	else {
	    printUsage();
	}
	stdin.close();
    }
    
    static void printUsage()
    {
	System.err.println("Usage: java adminSV2 command");
	System.err.println("\nCommands:");
	System.err.println("   start - start the SV2 server");
	System.err.println("   kill  - kill the SV2 server");
	System.exit(0);
    }
}

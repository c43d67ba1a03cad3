/*
 * Parses leading dash options into the server host and port, client port, configuration and cache
 * directories, then hands them to a new SV2Engine with the built-in viewer. Parsing stops at the
 * first argument without a dash. Help, an unknown option, a missing value or a non-numeric port
 * all print the usage text and exit.
 */
import sv.engine.SV2Engine;

public class startSV2
{
    static String version = "1.001_110698";
    
    public static void main(String[] argv)
    {
	boolean usageError = false;

	String server_name = null;
	String cache_dir = null;
	int client_port = 7654;
	int host_port = 7653;
	int appOption = 0;

	String configNPACFile = null;
	
	try {
	    int i = 0;
	    // For example "-sp 8000 -cp 9000 x" sets host_port to 8000 and client_port to 9000 and
	    // ignores x.
	    while (i < argv.length && argv[i].startsWith("-")) {
		String arg = argv[i++];
		if (arg.equals("-cp")) {
		    client_port = Integer.valueOf(argv[i++]).intValue();
		}
		else if (arg.equals("-sp")) {
		    host_port = Integer.valueOf(argv[i++]).intValue();
		}
		else if (arg.equals("-sh")) {
		    server_name = argv[i++];
		}
		else if (arg.equals("-c")) {
		    configNPACFile = argv[i++];
		}
		else if (arg.equals("-cache")) {
		    cache_dir = argv[i++];
		}
		else if (arg.equals("-v")) {
		    // The value is skipped so the following option is still read as an option; appOption
		    // stays 0.
		    i++;
		    System.err.println("The option -v is not defined yet.");
		}
		else if (arg.equals("-h") || arg.equals("-?")) {
		    usageError = true;
		    break;
		}
		else {
		    usageError = true;
		    break;
		}
	    }
	}
	catch (Exception e) {
	    usageError = true;
	}
	
	if (usageError) {
	    System.err.println("Usage: java startSV2 [options]");
	    System.err.println("\nOptions:");
	    System.err.println("   [-sh server_name] server host name");
	    System.err.println("   [-sp server_port] server port number");
	    System.err.println("   [-cp client_port] client(SV2) port number");
	    System.err.println("   [-c config_dir] configuration directory");
	    System.err.println("   [-cache cache_dir] cache directory");
	    System.err.println("   [-v viewer_opt] visualization app option");
	    System.err.println("   [-h | -?] help");
	    System.exit(0);
	}

	System.out.println("\nThe NPAC SV2(ver " + version + ") starts.");
	System.out.println("Written by Alex Doe & Sam Roe\n");
	SV2Engine engine = new SV2Engine(server_name, host_port, 
					 client_port, configNPACFile,
					 cache_dir, appOption, SV2Engine.VIEWER_BUILTIN);
    }
}

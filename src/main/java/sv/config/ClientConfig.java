/*
 * Holds the client-side settings: one 1D, 2D and 3D view configuration created for the engine,
 * plus the browser name, filter home and file paths read from a configuration directory. When a
 * directory is given, the constructor derives the menu and sv2.cfg paths from it and loads sv2.cfg
 * at once. reconfigure reloads the same file later and overwrites the browser name, filter home
 * and colormap.
 */
package sv.config;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import sv.engine.SV2Engine;

public class ClientConfig {

    // for all views
    private String browser_name = null;
    private String sv2_config = null; // default SV2 config file
    private String filter_menu = null; // default filter menu file
    private String filter_home = null;

    private Config1D config1d;
    private Config2D config2d;
    private Config3D config3d;

    private boolean globalCheck = false;

    public ClientConfig (SV2Engine engine, String configfile) {

        config1d = new Config1D(engine);
        config2d = new Config2D(engine);
        config3d = new Config3D(engine);

        if (configfile != null) {
            // Appending the separator lets "conf" and "conf/" both yield "conf/sv2.cfg" and
            // "conf/filter_menu" on a Unix-style system.
            if (!configfile.endsWith(File.separator)) {
                configfile += File.separator;
            }
            filter_menu = configfile + "filter_menu";
            sv2_config = configfile + "sv2.cfg";
            parseConfigs(sv2_config);
        }
    }

    public String getBrowserName() {
        return browser_name;
    }

    public Config1D getConfig1D() {
        return config1d;
    }

    public Config2D getConfig2D() {
        return config2d;
    }

    public Config3D getConfig3D() {
        return config3d;
    }

    public String getConfigFile() {
        return sv2_config;
    }

    public String getFilterHome() {
        return filter_home;
    }

    public String getMenuFile() {
        return filter_menu;
    }

    public boolean isGlobalMode() {
        return globalCheck;
    }

    private void parseConfigs(String file) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // Keys absent from the file fall back to system properties of the same name, and
            // otherwise give null.
            Properties props = new Properties(System.getProperties());
            props.load(fis);
            browser_name = props.getProperty("browser_name");
            filter_home = props.getProperty("filter_home_directory");

            String color = props.getProperty("colormap");
            // The same colormap, possibly null, goes to all three view configurations.
            config1d.setColormap(color);
            config2d.setColormap(color);
            config3d.setColormap(color);

        } catch (Exception e){
            // On a failure, including the null path left when no directory was given, the fields
            // keep their earlier values.
            System.err.println("I/O failed while reading the "+
                               "configuration file...");
        } finally {
            try { if (fis != null) fis.close(); } catch (Exception e) {}
        } // end try-catch-finally
    }

    public void reconfigure() {
        parseConfigs(sv2_config);
    }
}

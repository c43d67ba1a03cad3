/*
 * Binds two native entry points from the VolFilter library, which is loaded once at class
 * initialization. It also holds five static doubles, which getVariables and setVariables copy out
 * and in as one array in a fixed order.
 */
package sv.server.filter;

public class VolumeFilter {

    static
    {
        System.loadLibrary("VolFilter");
    }

    public static native int precompute(
        String presentation,
        float[] weight,
        float maxValue, float minValue,
        int columns, int rows, int levels
    );


    public static native int executeFilter(
        String presentation,
        byte[] grid
    );


/* Parameters read and written through getVariables / setVariables */

    static double rayColorRed = .5;
    static double rayColorGreen = .5;
    static double rayColorBlue = 1.;
    static double rotx = -30.;
    static double roty = 120.;

/***************************************************/

    public static double[] getVariables() {
        double[] var = new double[5];
        var[0] = rayColorRed;
        var[1] = rayColorGreen;
        var[2] = rayColorBlue;
        var[3] = rotx;
        var[4] = roty;
        return var;
    }

    public static void setVariables(double[] var) {
        // An array shorter than five is ignored without error, and entries past index 4 are never
        // read.
        if (var.length < 5) return;
        rayColorRed = var[0];
        rayColorGreen = var[1];
        rayColorBlue = var[2];
        rotx = var[3];
        roty = var[4];
        return;
    }

}

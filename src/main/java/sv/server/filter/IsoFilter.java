/*
 * Loads the IsoFilter native library once, when the class initializes, and exposes its single
 * native entry point.
 */
package sv.server.filter;

public class IsoFilter {

    static
    {
        System.loadLibrary("IsoFilter");
    }

    public static native int executeFilter(
        String str_out,
        int ix, int jx, int kx,
        float iso,
        float[] grid
    );

}

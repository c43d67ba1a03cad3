/*
 * Stores the one-dimensional view settings on top of those shared through Configs: colour mode,
 * whether points are joined and a baseline drawn, axis labels, pan offsets and zoom factor. Each
 * value is a plain field with a getter and setter and no validation.
 */
package sv.config;

import sv.engine.SV2Engine;

public class Config1D extends Configs {
    /**
     * Defaults to COLOR_BY_DATA; setColorMode accepts any int, not only the three constants below.
     */
    int colorMode = COLOR_BY_DATA;
    public final static int COLOR_BY_AMR  = 0;
    public final static int COLOR_BY_INFO = 1;
    public final static int COLOR_BY_DATA = 2;

    boolean connect_point = false;
    boolean display_baseline = false;

    String xLabel = "X", yLabel = "Y";
    private int panX = 0, panY = 0;
    /**
     * 1.0 is the starting zoom, and both pans start at 0.
     */
    private float zoomfactor = 1.0f;


    public Config1D (SV2Engine engine) {
        super(engine);
    }

    public int getColorMode() {
        return colorMode;
    }

    public String[] getConfigs() {
        return null;
    }

    public int getPanX() {
        return panX;
    }

    public int getPanY() {
        return panY;
    }

    public String getXLabel() {
        return xLabel;
    }

    public String getYLabel() {
        return yLabel;
    }

    public float getZoomFactor() {
        return zoomfactor;
    }

    public boolean isBaseline() {
        return display_baseline;
    }

    public boolean isConnectPoints() {
        return connect_point;
    }

    public void setBaselineOpt(boolean opt) {
        display_baseline = opt;
    }

    public void setColorMode(int mode) {
        colorMode = mode;
    }

    public void setConfigs(String [] configs) {
    }

    public void setConnectPoints(boolean opt) {
        connect_point = opt;
    }

    public void setPanX(int x) {
        panX = x;
    }

    public void setPanY(int y) {
        panY = y;
    }

    public void setXLabel(String label) {
        xLabel = label;
    }

    public void setYLabel(String label) {
        yLabel = label;
    }

    public void setZoomFactor(float zoom) {
        zoomfactor = zoom;
    }

}

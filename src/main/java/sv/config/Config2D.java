/*
 * Keeps the two-dimensional view settings: a plot mode from the Configs constants, a bounding-box
 * flag and a sphere size, with a dark blue background replacing the white one set in Configs.
 */
package sv.config;

import java.awt.Color;

import sv.engine.SV2Engine;

public class Config2D extends Configs {
    /**
     * Starts as WIREFRAME; setPlotMode stores any int unchecked.
     */
    protected int plotmode = WIREFRAME;
    protected boolean boundingbox = true;
    protected int sphereSize = 0;

    public Config2D (SV2Engine engine) {
        super(engine);
        bgColor = new Color(0.05f, 0.05f, 0.20f);
    }

    public String[] getConfigs() {
        return null;
    }

    public int getPlotMode() {
        return plotmode;
    }

    public int getSphereSize() {
        return sphereSize;
    }

    public boolean isBoundingBox() {
        return boundingbox;
    }

    public void setBoungBox(boolean opt) {
        boundingbox = opt;
    }

    public void setConfigs(String [] configs) {
    }

    public void setPlotMode(int mode) {
        plotmode = mode;
    }

    public void setSphereSize(int size) {
        sphereSize = size;
    }

}

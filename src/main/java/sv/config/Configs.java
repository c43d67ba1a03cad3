/*
 * Abstract base for the per-dimension view configurations, holding the engine reference and the
 * settings they share. These are a colormap name, flags for global, overlay, discard and time
 * display modes, foreground and background colours, flags for legend, tick marks, grid and labels,
 * and a buffer size. Subclasses add their own fields and must supply getConfigs and setConfigs.
 * Each shared setting is a plain field read and written through accessors with no checks.
 */
package sv.config;

import java.awt.Color;

import sv.engine.SV2Engine;

public abstract class Configs {
    /**
     * Plot mode codes stored by the 2D and 3D subclasses; they are static but not final, so
     * assigning one changes it for every user.
     */
    public static int WIREFRAME = 0;
    public static int COLORWIREFRAME = 1;
    public static int SHADING = 2;
    public static int POINTPLOT = 3;

    protected SV2Engine engine = null;

    // colormap
    protected String colormap = null;

    // for both client and server configs
    protected boolean global_mode = true;
    protected boolean overlay_mode = false;
    protected boolean discard_mode = false;
    protected boolean display_time = true;

    // for client
    protected Color bgColor = Color.white;
    protected Color fgColor = Color.black;
    protected boolean legendDraw = false;
    protected boolean tickMarkDraw = false;
    protected boolean gridDraw = false;
    protected boolean labelDraw = false;

    // for server
    protected int bufferSize = Integer.MAX_VALUE;

    public Configs (SV2Engine engine) {
        this.engine = engine;
    }

    /**
     * Returns white unless a subclass constructor or setBGColor replaced it; the 2D and 3D
     * configurations start dark blue.
     */
    public Color getBGColor() {
        return bgColor;
    }

    /**
     * Starts at Integer.MAX_VALUE and has no setter here, so only subclasses can change it.
     */
    public int getBufferSize() {
        return bufferSize;
    }

    public String getColormap() {
        return colormap;
    }

    public abstract String [] getConfigs();

    public SV2Engine getEngine() {
        return engine;
    }

    public Color getFGColor() {
        return fgColor;
    }

    public boolean isDiscardMode() {
        return discard_mode;
    }

    public boolean isDisplayTimeMode() {
        return display_time;
    }

    public boolean isGlobalMode() {
        return global_mode;
    }

    public boolean isGridDraw() {
        return gridDraw;
    }

    public boolean isLabelDraw() {
        return labelDraw;
    }

    public boolean isLegendDraw() {
        return legendDraw;
    }

    public boolean isOverlayMode() {
        return overlay_mode;
    }

    public boolean isTickMarkDraw() {
        return tickMarkDraw;
    }

    public void setBGColor(Color color) {
        bgColor = color;
    }

    public void setColormap(String name) {
        colormap = name;
    }

    public abstract void setConfigs(String [] configs);

    public void setDiscardMode(boolean opt) {
        discard_mode = opt;
    }

    public void setDisplayTimeMode(boolean opt) {
        display_time = opt;
    }

    public void setFGColor(Color color) {
        fgColor = color;
    }

    public void setGridDraw(boolean opt) {
        gridDraw = opt;
    }

    public void setLabelDraw(boolean opt) {
        labelDraw = opt;
    }

    public void setLegendDraw(boolean opt) {
        legendDraw = opt;
    }

    public void setOverlayMode(boolean opt) {
        overlay_mode = opt;
    }

    public void setTickMarkDraw(boolean opt) {
        tickMarkDraw = opt;
    }
}

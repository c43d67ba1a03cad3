/*
 * Keeps the three-dimensional view settings: plot mode, bounding box, material colours and
 * shininess, polygon culling, a ray colour, slider and zoom positions and a rotation. The
 * constructor fills in the material defaults and the dark blue background. The other fields start
 * from their initialisers or Java's zero defaults. Getters and setters pass array references
 * directly, so a caller that changes a returned or supplied array changes this configuration too.
 */
package sv.config;

import java.awt.Color;

import javax.media.j3d.PolygonAttributes;

import sv.engine.SV2Engine;

public class Config3D extends Configs
{
    protected int plotmode = WIREFRAME;
    protected boolean boundingbox = true;

    /**
     * The constructor makes each of these colour arrays three floats long.
     */
    protected float[] ambientColor;
    protected float[] emissiveColor;
    protected float[] diffuseColor;
    protected float[] specularColor;
    protected float shininess;
    protected int cull;

    protected double[] rayColor = {0.5, 0.5, 1.0};

    /**
     * Zoom and slider positions start at 0 until set.
     */
    protected int zoomValue;
    protected int xSliderValue;
    protected int ySliderValue;
    protected int zSliderValue;

    /**
     * The default rotation pair is x = -30.0 and y = 120.0, and setRotation replaces both
     * together.
     */
    protected double rotx = -30.0;
    protected double roty = 120.0;

    public Config3D (SV2Engine engine) {
        super(engine);

        ambientColor = new float[3];
        ambientColor[0] = 0.2f;
        // The third component is left at 0, so the default ambient colour is (0.2, 0.05, 0).
        ambientColor[1] = 0.05f;

        // All three components stay 0, so by default the material emits no light.
        emissiveColor = new float[3];

        diffuseColor = new float[3];
        diffuseColor[0] = 0.8f;
        diffuseColor[1] = 0.2f;
        diffuseColor[2] = 0.2f;

        specularColor = new float[3];
        specularColor[0] = 0.7f;
        specularColor[1] = 0.7f;
        specularColor[2] = 0.7f;

        shininess = 75.0f;

        // CULL_NONE keeps the front and back faces of polygons drawn.
        cull = PolygonAttributes.CULL_NONE;
        bgColor = new Color(0.05f, 0.05f, 0.20f);
    }

    public float [] getAmbientColor() {
        return ambientColor;
    }

    public String [] getConfigs() {
        return null;
    }

    public int getCull() {
        return cull;
    }

    public float [] getDiffuseColor() {
        return diffuseColor;
    }

    public float [] getEmissiveColor() {
        return emissiveColor;
    }

    public int getPlotMode() {
        return plotmode;
    }

    public double[] getRayColor() {
        return rayColor;
    }

    public double getRotationX() {
        return rotx;
    }

    public double getRotationY() {
        return roty;
    }

    public float getShininess() {
        return shininess;
    }

    public float [] getSpecularColor() {
        return specularColor;
    }

    public int getXSliderValue() {
        return xSliderValue;
    }

    public int getYSliderValue() {
        return ySliderValue;
    }

    public int getZSliderValue() {
        return zSliderValue;
    }

    public int getZoomValue() {
        return zoomValue;
    }

    public boolean isBoundingBox() {
        return boundingbox;
    }

    public void setAmbientColor(float [] color) {
        ambientColor = color;
    }

    public void setBoungBox(boolean opt) {
        boundingbox = opt;
    }

    public void setConfigs(String [] configs) {
    }

    public void setCull(int selected) {
        cull = selected;
    }

    public void setDiffuseColor(float [] color) {
        diffuseColor = color;
    }

    public void setEmissiveColor(float[] color) {
        emissiveColor = color;
    }

    public void setPlotMode(int mode) {
        plotmode = mode;
    }

    public void setRayColor(double[] color) {
        rayColor = color;
    }

    public void setRotation(double x, double y) {
        rotx = x;
        roty = y;
    }

    public void setShininess(float value) {
        shininess = value;
    }

    public void setSpecularColor(float[] color) {
        specularColor = color;
    }

    public void setXSliderValue(int value) {
        xSliderValue = value;
    }

    public void setYSliderValue(int value) {
        ySliderValue = value;
    }

    public void setZSliderValue(int value) {
        zSliderValue = value;
    }

    public void setZoomValue(int value) {
        zoomValue = value;
    }

}

/*
 * Turns a point list into a Java 3D Shape3D drawn as separate line segments in a fixed orange
 * colour, with face culling off. Callers fetch the shape through getChild.
 */
package sv.util;

import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.LineArray;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;

/**
 * Contour lines built from a list of points.
 */
public class ContourObject {

    private Shape3D shape3D;

    public ContourObject(Point3f[] points) {
        // Each consecutive pair of points becomes one segment (0-1, 2-3, and so on); Java 3D
        // rejects a LineArray whose count is odd or below 2.
        int vcount = points.length;

        Appearance app = new Appearance();

        LineArray plane = new LineArray(
            vcount, GeometryArray.COORDINATES
        );
        plane.setCoordinates(0, points);

        // Line color.
        Color3f objColor = new Color3f(1.0f, 0.4f, 0.0f);

        ColoringAttributes ca = new ColoringAttributes();
        ca.setColor(objColor);
        app.setColoringAttributes(ca);

        // No face culling.
        PolygonAttributes pa = new PolygonAttributes();
        pa.setCullFace(PolygonAttributes.CULL_NONE);
        app.setPolygonAttributes(pa);

        // getChild hands out this same instance on every call.
        shape3D = new Shape3D(plane);
        shape3D.setAppearance(app);
    }

    public Shape3D getChild() {
        return shape3D;
    }
}

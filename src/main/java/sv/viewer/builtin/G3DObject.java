/*
 * Turns triangle data, given as points and normals with three entries per triangle, into a Java 3D
 * Shape3D with a lit, two-sided material. The option picks filled, point or line drawing. It can
 * also build an orange wireframe box around the points. The constructor makes the appearance once
 * and hands it to changeOption, which builds the geometry and the shape. Callers read the shapes
 * through getChild and getBoundChild.
 */
package sv.viewer.builtin;

import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.QuadArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TriangleArray;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import sv.config.Configs;

/******************************************************************************
 description: creates geometry object and
   manages the appearance of the isosurface
 ******************************************************************************/

public class G3DObject{

  private Shape3D shape3D;
  private Shape3D boundingBox;
  /**
   * nVerts is the vertex count for TriangleArray and for the bounding loop. Java 3D needs it to be
   * a multiple of 3, and it must not exceed the lengths of points and norms.
   */
  int nVerts;
  Point3f[] points;
  Vector3f[] norms;

  /**
   * points and norms hold three entries per triangle; nVerts is their count.
   */
  public G3DObject(int option, int nVerts, Point3f[] points, Vector3f[] norms){
    this.nVerts = nVerts;
    this.points = points;
    this.norms = norms;

    // lit appearance with the material defaults of Config3D
    Appearance app = new Appearance();
    PolygonAttributes pa = new PolygonAttributes();
    // With no culling, both sides of the surface are drawn, so it shows from inside as well as
    // outside.
    pa.setCullFace(PolygonAttributes.CULL_NONE);
    app.setPolygonAttributes(pa);
    // The colours are, in Java 3D's order, ambient, emissive (black), diffuse and specular,
    // followed by a shininess of 75.
    Material material = new Material(new Color3f(0.2f, 0.05f, 0.0f),
                                     new Color3f(0.0f, 0.0f, 0.0f),
                                     new Color3f(0.8f, 0.2f, 0.2f),
                                     new Color3f(0.7f, 0.7f, 0.7f),
                                     75.0f);
    material.setLightingEnable(true);
    app.setMaterial(material);
    changeOption(option, app);
  }

  //manages appearance
  public void changeOption(int option, Appearance app){
    // Each call builds a new Shape3D, so callers must fetch getChild again afterwards.
    TriangleArray geom =
        new TriangleArray(nVerts, GeometryArray.COORDINATES | GeometryArray.NORMALS);
    geom.setCoordinates(0, points);
    geom.setNormals(0, norms);

    // This changes the PolygonAttributes object that app already holds, so every shape built with
    // this appearance changes mode too. Any option other than SHADING or POINTPLOT draws lines.
    PolygonAttributes pa = app.getPolygonAttributes();
    if(option == Configs.SHADING){
      pa.setPolygonMode(PolygonAttributes.POLYGON_FILL);
    }
    else if(option == Configs.POINTPLOT){
      pa.setPolygonMode(PolygonAttributes.POLYGON_POINT);
    }
    else{
      pa.setPolygonMode(PolygonAttributes.POLYGON_LINE);
    }

    shape3D = new Shape3D(geom);
    shape3D.setAppearance(app);
  }

  /**
   * Null until makeBoundingBox has been called.
   */
  public Shape3D getBoundChild(){
    return boundingBox;
  }

  public Shape3D getChild(){
    return shape3D;
  }

  // makes box around the points
  public void makeBoundingBox(){
    // The minimum starts at MAX_VALUE and the maximum at -MAX_VALUE, so any point replaces them.
    // With nVerts 0 the corners stay inverted.
    float x0 = Float.MAX_VALUE, y0 = Float.MAX_VALUE, z0 = Float.MAX_VALUE;
    float x1 = -Float.MAX_VALUE, y1 = -Float.MAX_VALUE, z1 = -Float.MAX_VALUE;
    for(int i = 0; i < nVerts; i++){
      if(points[i].x < x0) x0 = points[i].x;
      if(points[i].x > x1) x1 = points[i].x;
      if(points[i].y < y0) y0 = points[i].y;
      if(points[i].y > y1) y1 = points[i].y;
      if(points[i].z < z0) z0 = points[i].z;
      if(points[i].z > z1) z1 = points[i].z;
    }

    // six quads, 24 vertices
    float box[] =
        {
          x1, y0, z1, x1, y1, z1, x0, y1, z1, x0, y0, z1,
          x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0,
          x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1,
          x0, y0, z1, x0, y1, z1, x0, y1, z0, x0, y0, z0,
          x1, y1, z1, x1, y1, z0, x0, y1, z0, x0, y1, z1,
          x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1};

    Appearance ap = new Appearance();
    Color3f col = new Color3f(1.0f, 0.4f, 0.0f);
    ColoringAttributes ca = new ColoringAttributes();
    ca.setColor(col);
    ap.setColoringAttributes(ca);
    PolygonAttributes pa = new PolygonAttributes();
    // Drawn as edges only. Since the appearance has no Material, it is unlit and takes its colour
    // from ColoringAttributes.
    pa.setPolygonMode(pa.POLYGON_LINE);
    pa.setCullFace(pa.CULL_NONE);
    ap.setPolygonAttributes(pa);

    // 24 vertices are the 6 faces times 4 corners, read from the 72 floats of box.
    QuadArray qa = new QuadArray(24, GeometryArray.COORDINATES);
    qa.setCoordinates(0, box);
    boundingBox = new Shape3D(qa);
    boundingBox.setAppearance(ap);
  }
}

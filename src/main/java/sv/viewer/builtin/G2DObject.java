/*
 * Builds Java 3D shapes for a grid of quads: the surface itself, styled by a display option, and a
 * wire box around it. The constructor stores the vertex and colour arrays and calls changeOption.
 * changeOption builds a new shape3D on each call, so callers must fetch getChild again after
 * changing the option. makeBoundingBox must run before getBoundChild returns anything other than
 * null.
 */
package sv.viewer.builtin;

import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.QuadArray;
import javax.media.j3d.Shape3D;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import sv.config.Configs;

/******************************************************************************
 description: creates geometry object and
   manages the appearance of the 2D grids
 ******************************************************************************/

public class G2DObject{

  private Shape3D shape3D;
  private Shape3D boundingBox;
  /**
   * Vertex count of the QuadArray; Java 3D requires a multiple of 4, and verts and colors must
   * hold at least this many entries.
   */
  int size;
  Point3f[] verts;
  Color3f[] colors;

  public G2DObject(int option, int size, Point3f[] verts, Color3f[] colors){
    this.size = size;
    this.verts = verts;
    this.colors = colors;
    changeOption(option);
  }

  //manages appearance
  public void changeOption(int option){
    Appearance app = new Appearance();

    // Plain wireframe ignores the colour array and draws every quad edge in a single blue.
    if(option == Configs.WIREFRAME){
      QuadArray geom = new QuadArray(size, GeometryArray.COORDINATES);
      geom.setCoordinates(0, verts);
      Color3f blue = new Color3f(0.0f, 0.0f, 1.0f);
      ColoringAttributes ca = new ColoringAttributes();
      ca.setColor(blue);
      app.setColoringAttributes(ca);
      PolygonAttributes pa = new PolygonAttributes();
      pa.setPolygonMode(pa.POLYGON_LINE);
      pa.setCullFace(pa.CULL_NONE);
      app.setPolygonAttributes(pa);
      shape3D = new Shape3D(geom);
      shape3D.setAppearance(app);
    }
    else{

      QuadArray geom =
          new QuadArray(size, GeometryArray.COORDINATES | GeometryArray.COLOR_3);
      geom.setCoordinates(0, verts);
      geom.setColors(0, colors);

      shape3D = new Shape3D(geom);
      PolygonAttributes pa = new PolygonAttributes();
      pa.setCullFace(pa.CULL_NONE);
      // This branch uses per-vertex colours; point and coloured-wireframe modes change only the
      // polygon mode, and any other option keeps the default filled polygons.
      if(option == Configs.POINTPLOT){
        pa.setPolygonMode(PolygonAttributes.POLYGON_POINT);
      }
      else if(option == Configs.COLORWIREFRAME){
        pa.setPolygonMode(PolygonAttributes.POLYGON_LINE);
      }
      app.setPolygonAttributes(pa);
      shape3D.setAppearance(app);
    }
  }

  public Shape3D getBoundChild(){
    return boundingBox;
  }

  public Shape3D getChild(){
    return shape3D;
  }

  // makes box around the 2D planes
  public void makeBoundingBox(int xno, int yno){
    float xrste = (float) 1.0;
    float yrste = (float) 1.0;

    // Shrinks the shorter side so the box keeps the grid's aspect ratio: xno 50 and yno 100 give
    // xrste = 2*50/100 - 1 = 0, so x spans -1 to 0 while y spans -1 to 1; equal counts keep the
    // full cube.
    if(xno < yno){
      xrste = ((float) (xno) * 2) / (float) yno - 1;
    }
    else if(xno > yno){
      yrste = ((float) (yno) * 2) / (float) xno - 1;
    }

    // The 72 floats form 24 vertices, four for each of the six faces, with z fixed at -1 or 1.
    float box[] =
        { //clockwise direction must be set
          xrste, -1.0f, 1.0f, xrste, yrste, 1.0f, -1.0f, yrste, 1.0f, -1.0f,
          -1.0f, 1.0f, -1.0f, -1.0f, -1.0f, -1.0f, yrste, -1.0f, xrste, yrste,
          -1.0f, xrste, -1.0f, -1.0f, xrste, -1.0f, -1.0f, xrste, yrste, -1.0f,
          xrste, yrste, 1.0f, xrste, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, -1.0f,
          yrste, 1.0f, -1.0f, yrste, -1.0f, -1.0f, -1.0f, -1.0f, xrste, yrste,
          1.0f, xrste, yrste, -1.0f, -1.0f, yrste, -1.0f, -1.0f, yrste, 1.0f,
          -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, -1.0f, xrste, -1.0f, -1.0f, xrste,
          -1.0f, 1.0f};
    Vector3f normals[] =
        {
          new Vector3f(0.0f, 0.0f, 1.0f),
          new Vector3f(0.0f, 0.0f, -1.0f),
          new Vector3f(1.0f, 0.0f, 0.0f),
          new Vector3f( -1.0f, 0.0f, 0.0f),
          new Vector3f(0.0f, 1.0f, 0.0f),
          new Vector3f(0.0f, -1.0f, 0.0f)};

    // Edges are drawn as orange lines with no culling, so all of them stay visible from any side.
    Appearance ap = new Appearance();
    Color3f col = new Color3f(1.0f, 0.4f, 0.0f);
    ColoringAttributes ca = new ColoringAttributes();
    ca.setColor(col);
    ap.setColoringAttributes(ca);
    PolygonAttributes pa = new PolygonAttributes();
    pa.setPolygonMode(pa.POLYGON_LINE);
    pa.setCullFace(pa.CULL_NONE);
    ap.setPolygonAttributes(pa);

    QuadArray qa = new QuadArray(24, GeometryArray.COORDINATES | GeometryArray.NORMALS);
    qa.setCoordinates(0, box);
    qa.setNormals(0, normals);
    boundingBox = new Shape3D(qa);
    boundingBox.setAppearance(ap);
  }
}

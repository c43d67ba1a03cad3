/*
 * Holds one time step of a 3D scalar grid, kept either in memory (zArr) or in a cache file inside
 * a data directory, plus an optional triangle mesh. getGridData returns the in-memory array or
 * reads the cache file back: an int, a float and three ints, then dimx*dimy*dimz floats with x
 * varying fastest. downsize, downsize_smoothe and smoothe each read the grid, write a new cache
 * file named after the current millisecond and return a new file-backed instance. marchingCube
 * passes the grid to IsoFilter, and makeJ3DObject turns a stored mesh into a G3DObject fitted to
 * the cube from -1 to 1.
 */
package sv.data;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import sv.server.filter.IsoFilter;
import sv.util.GridInfo3D;
import sv.util.J3DFace;
import sv.util.J3DVertex;
import sv.viewer.builtin.G3DObject;
import sv.viewer.builtin.SliceObject;

public class TimeData3D extends TimeData{
  /**
   * Axis selectors read by makeSliceObject to choose which of the three slice fields is replaced.
   */
  public static int XSKIPED=0;
  public static int YSKIPED=1;
  public static int ZSKIPED=2;

  public static int VOLUME_RENDERING=0;
  public static int ISOSURFACE_RENDERING=1;

  protected int dimx; //int
  protected int dimy; //int
  protected int dimz; //int
  protected float xmin; //float
  protected float xmax; //float
  protected float ymin; //float
  protected float ymax; //float
  protected float zmin; //float
  protected float zmax; //float
  protected float valmin; //float
  protected float valmax; //float
  float threshold;
  /**
   * Grid values at index z*dimx*dimy + y*dimx + x; when null, the values live in the cache file
   * named by cache_name and isCached returns true.
   */
  protected float[] zArr=null;//float
  public float[][] vertex; //float
  public float[][] norms; //float
  /**
   * Each row is three indices into vertex and norms; makeJ3DObject reads them for ntri rows.
   */
  public int[][] triangles; //int
  String cache_name = null;
  int nvert;
  int ntri;
  /**
   * Set only by the mesh constructor, and only when nvert is positive; that constructor also sets
   * OLDSUPPORT, which makes makeJ3DObject pass per-vertex normals and reorder triangles.
   */
  boolean CREATED=false;
  boolean OLDSUPPORT=false;
  G3DObject j3dObject=null;
  SliceObject xsliceObjects=null;
  SliceObject ysliceObjects=null;
  SliceObject zsliceObjects=null;

  /**
   * File-backed instance: the caller supplies the value range and the name of an existing cache
   * file, time is zero and the coordinate bounds stay at zero.
   */
  public TimeData3D(int dimx, int dimy, int dimz,
                         float valmin,float valmax,String cname){
    this.time = new TimeValue(0.0f);
    this.rank = THREED;
    this.cache_name = cname;
    this.dimx=dimx;
    this.dimy=dimy;
    this.dimz=dimz;
    this.valmin=valmin;
    this.valmax=valmax;
  }

  /**
   * In-memory instance whose value range is scanned from zA; an empty zA leaves valmin at
   * Float.MAX_VALUE and valmax at -Float.MAX_VALUE.
   */
  public TimeData3D(TimeValue time, int dimx, int dimy, int dimz, float[] zA) {
    this.time = time;
    this.rank = THREED;
    this.cache_name = String.valueOf(System.currentTimeMillis());

    this.dimx = dimx;
    this.dimy = dimy;
    this.dimz = dimz;
    valmin = Float.MAX_VALUE;
    valmax = -Float.MAX_VALUE;
    for(int i=0; i<zA.length; i++) {
      if(valmin>zA[i]) valmin=zA[i];
      if(valmax<zA[i]) valmax=zA[i];
    }
    zArr = zA;
  }

  /**
   * Mesh instance whose coordinate bounds are the grid index extents, e.g. dimx 64 gives xmin 0
   * and xmax 63.
   */
  public TimeData3D(TimeValue time, int nvert, float[][] vertex, float[][] norms,
      int ntri, int[][] triangles, int dimx, int dimy, int dimz, float threshold, float valmin, float valmax) {
    this.time = time;
    this.nvert = nvert;
    this.norms = norms;
    this.vertex = vertex;
    this.ntri = ntri;
    this.triangles = triangles;
    this.threshold =threshold;
    this.rank = THREED;
    this.dimx = dimx;
    this.dimy = dimy;
    this.dimz = dimz;
    this.valmin = valmin;
    this.valmax = valmax;
    xmin = 0.0f;
    ymin = 0.0f;
    zmin = 0.0f;
    xmax = this.dimx-1;
    ymax = this.dimy-1;
    zmax = this.dimz-1;
    OLDSUPPORT=true;
    if(nvert>0) CREATED=true;
  }

  /**
   * Keeps every skip-th sample on each axis starting at index 0, with each new dimension being
   * dim/skip by integer division, e.g. dimx 10 and skip 3 give samples at x 0, 3 and 6. skip must
   * be positive. On a write error the partial file is deleted and null is returned.
   */
  public TimeData3D downsize(File dataDir, int skip) {
    float[] zA = getGridData(dataDir);
    if(zA==null) return null;
    String cname = String.valueOf(System.currentTimeMillis());

    int dimx=this.dimx/skip;
    int dimy=this.dimy/skip;
    int dimz=this.dimz/skip;
    float vmin=Float.MAX_VALUE;
    float vmax=-Float.MAX_VALUE;
    File zFile = new File(dataDir, cname);
    DataOutputStream fout = null;
    try {
      fout = new DataOutputStream(
          new BufferedOutputStream(new FileOutputStream(zFile)));

      // Same header layout that getGridData and marchingCube skip over: format int 1, time 0, then
      // the three new dimensions.
      fout.writeInt(1);
      fout.writeFloat(0);
      fout.writeInt(dimx);
      fout.writeInt(dimy);
      fout.writeInt(dimz);
      // Source strides for one coarse step in y and z. With this.dimx 10, this.dimy 10 and skip 2,
      // the coarse point (1,1,1) reads source index 1*200 + 1*20 + 1*2 = 222, the fine point
      // (2,2,2).
      int X=skip*this.dimx;
      int Y=skip*this.dimy*this.dimx;
      int x=0,y=0,z=0;
      int index3d=0;
      float val=0.0f;
      for(z=0;z<dimz;z++) {
        for(y=0;y<dimy;y++) {
          for(x=0;x<dimx;x++) {
            index3d=z*Y+y*X+x*skip;
            val=zA[index3d];
            fout.writeFloat(val);
            if(val<vmin) vmin=val;
            if(val>vmax) vmax=val;
          }
        }
      }
      fout.close();
    } catch(Exception e) {
      System.out.println("Cache writing error(downsize).");
      try { if(fout!=null) fout.close(); } catch(IOException e1) {}
      zFile.delete();
      return null;
    }
    // The value range comes from the samples actually written, not from this instance's range.
    return new TimeData3D(dimx, dimy, dimz,  vmin, vmax, cname);
  }

  /**
   * Subsamples exactly as downsize does into sA, then smooths that coarse grid once before writing
   * it.
   */
  public TimeData3D downsize_smoothe(File dataDir, int skip) {
    float[] zA = getGridData(dataDir);
    if(zA==null) return null;
    String cname = String.valueOf(System.currentTimeMillis());

    int dimx=this.dimx/skip;
    int dimy=this.dimy/skip;
    int dimz=this.dimz/skip;
    float vmin=Float.MAX_VALUE;
    float vmax=-Float.MAX_VALUE;
    int dataLen=dimx*dimy*dimz;
    float[] sA = new float[dataLen];
    int l=0;
    int X=skip*this.dimx;
    int Y=skip*this.dimy*this.dimx;
    int x=0,y=0,z=0;
    int index3d=0;
    float val=0.0f;
    for(z=0;z<dimz;z++) {
      for(y=0;y<dimy;y++) {
        for(x=0;x<dimx;x++) {
          index3d=z*Y+y*X+x*skip;
          val=zA[index3d];
          sA[l++]=val;
        }
      }
    }
    /* six-neighbour smoothing of the interior points */
    int sx=1;
    int sy=dimx;
    int sz=dimy*dimx;
    // Only interior points are updated; boundary points keep their subsampled values, and an axis
    // shorter than three points leaves the whole grid unsmoothed.
    int X1=dimx-1;
    int Y1=dimy-1;
    int Z1=dimz-1;
    for(z=1;z<Z1;z++) {
      for(y=1;y<Y1;y++) {
        for(x=1;x<X1;x++) {
          // Updated in place during the sweep, so the neighbours at lower x, y and z already hold
          // smoothed values; the weights 1/2 + 6/12 sum to 1.
          index3d=z*sz+y*sy+x;
          sA[index3d]=(sA[index3d])/2.0f+(sA[index3d-sz]+sA[index3d+sz]+
                        sA[index3d-sy]+sA[index3d+sy]+sA[index3d-sx]+
                        sA[index3d+sx])/12.0f;
        }
      }
    }

    File zFile = new File(dataDir, cname);
    DataOutputStream fout = null;
    try {
      fout = new DataOutputStream(
          new BufferedOutputStream(new FileOutputStream(zFile)));

      fout.writeInt(1);
      fout.writeFloat(0);
      fout.writeInt(dimx);
      fout.writeInt(dimy);
      fout.writeInt(dimz);
      // The range is taken after smoothing, so it can be narrower than the subsampled one.
      for(l=0;l<sA.length;l++){
        fout.writeFloat(sA[l]);
        if(sA[l]<vmin) vmin=sA[l];
        if(sA[l]>vmax) vmax=sA[l];
      }
      fout.close();
    } catch(Exception e) {
      System.out.println("Cache writing error(downsize).");
      try { if(fout!=null) fout.close(); } catch(IOException e1) {}
      zFile.delete();
      return null;
    }
    return new TimeData3D(dimx, dimy, dimz,  vmin, vmax, cname);
  }

  public String getCacheName () {
    return cache_name;
  }

  // returns data size in bytes excluding time.
  public long getDataSize() {
    // Four bytes of base size, plus 12 bytes per value in memory or 4 bytes per value in the file,
    // e.g. a file-backed 10x10x10 grid gives 4004.
    long size = 4;
    if(zArr!=null)
      size+=12*zArr.length;
    else
      size+=dimx*dimy*dimz*4;//FLOAT size
    return size;
  }
  public int getDimX() {
    return dimx;
  }
  public int getDimY() {
    return dimy;
  }
  public int getDimZ() {
    return dimz;
  }
  /**
   * Returns zArr itself when present, so callers that write to the result change this instance.
   * Otherwise it reads the file on every call, sizes the result from this instance's dimensions
   * rather than the header's, and returns null on any read error, including a file that is too
   * short.
   */
  public float[] getGridData(File dataDir) {
    if(zArr!=null)
      return zArr;
    else {
      DataInputStream din = null;
      try {
        File zFile = new File(dataDir, cache_name);
        din = new DataInputStream(new BufferedInputStream(
                                                 new FileInputStream(zFile)));
        din.readInt(); // read fv.
        din.readFloat(); // read time.
        din.readInt(); // read dimx
        din.readInt(); // read dimy
        din.readInt(); // read dimz
        int len=dimx*dimy*dimz;
        float[] fsA = new float[len];
        for(int i=0;i<len;i++) {
          fsA[i]=din.readFloat();
        }
        return fsA;
      }catch(Exception e) {
        System.out.println("Cache file reading error.");
        return null;
      }finally {
        try { if(din!=null) din.close(); } catch(IOException e) {}
      }
    }
  }
  public G3DObject getJ3dObject() {
    return j3dObject;
  }
  public int getNTRI() {
    return ntri;
  }
  public int getNVERT() {
    return nvert;
  }
  public float getThreshold() {
    return threshold;
  }
  public SliceObject getXSliceObjects() {
    return xsliceObjects;
  }
  public SliceObject getYSliceObjects() {
    return ysliceObjects;
  }
  public SliceObject getZSliceObjects() {
    return zsliceObjects;
  }
  /**
   * Returns the top of the data value range, not a z coordinate.
   */
  public float getzmax() {
    return valmax;
  }
  public float getzmin() {
    return valmin;
  }
  /**
   * True when the values live in the cache file rather than in memory.
   */
  public boolean isCached() {
    boolean flag = false;
    if(zArr==null)
      flag = true;
    return flag;
  }

  public boolean isCreated() {
    return CREATED;
  }
  /**
   * Does nothing without triangles. The smallest minimum and largest maximum across all three axes
   * set one shared scale, so proportions are kept. For example, bounds 0..63, 0..31 and 0..15 give
   * scale 2/63, so coordinate 0 maps to -1 and 63 maps to 1.
   */
  public void makeJ3DObject(int option) {
    if(ntri==0)return;
    System.out.println("makeObject at time: "+this.time.getAbsTime());

    float gxmin=xmin;
    float gxmax=xmax;
    if(gxmin>ymin) gxmin=ymin;
    if(gxmin>zmin) gxmin=zmin;
    if(gxmax<ymax) gxmax=ymax;
    if(gxmax<zmax) gxmax=zmax;
    float scale_fact=2.0f/(gxmax-gxmin);

    J3DFace[] face=new J3DFace[ntri];
    J3DVertex[] tv=new J3DVertex[3];
    Vector3f[] norms=new Vector3f[3];
    for(int i=0;i<ntri;i++) {
      int p1=triangles[i][0];
      int p2=triangles[i][1];
      int p3=triangles[i][2];
      float x1=(vertex[p1][0]-gxmin)*scale_fact-1.0f;
      float y1=(vertex[p1][1]-gxmin)*scale_fact-1.0f;
      float z1=(vertex[p1][2]-gxmin)*scale_fact-1.0f;
      float x2=(vertex[p2][0]-gxmin)*scale_fact-1.0f;
      float y2=(vertex[p2][1]-gxmin)*scale_fact-1.0f;
      float z2=(vertex[p2][2]-gxmin)*scale_fact-1.0f;
      float x3=(vertex[p3][0]-gxmin)*scale_fact-1.0f;
      float y3=(vertex[p3][1]-gxmin)*scale_fact-1.0f;
      float z3=(vertex[p3][2]-gxmin)*scale_fact-1.0f;

      if(OLDSUPPORT) {
        // The determinant of the three position vectors; its sign tells which way the triangle
        // winds as seen from the origin, the cube's centre.
        float cross = x1*(y2*z3-z2*y3)+y1*(z2*x3-x2*z3)+z1*(x2*y3-y2*x3);
        if(cross>0) {
          // A positive determinant swaps the second and third vertices, together with their
          // normals, so that the winding is consistent.
          tv[0]=new J3DVertex(x1,y1,z1);
          tv[1]=new J3DVertex(x3,y3,z3);
          tv[2]=new J3DVertex(x2,y2,z2);
          norms[0]=new Vector3f(this.norms[p1][0],this.norms[p1][1],this.norms[p1][2]);
          norms[1]=new Vector3f(this.norms[p3][0],this.norms[p3][1],this.norms[p3][2]);
          norms[2]=new Vector3f(this.norms[p2][0],this.norms[p2][1],this.norms[p2][2]);
        }
        else {
          tv[0]=new J3DVertex(x1,y1,z1);
          tv[1]=new J3DVertex(x2,y2,z2);
          tv[2]=new J3DVertex(x3,y3,z3);
          norms[0]=new Vector3f(this.norms[p1][0],this.norms[p1][1],this.norms[p1][2]);
          norms[1]=new Vector3f(this.norms[p2][0],this.norms[p2][1],this.norms[p2][2]);
          norms[2]=new Vector3f(this.norms[p3][0],this.norms[p3][1],this.norms[p3][2]);
        }
      }
      else {
        tv[0]=new J3DVertex(x1,y1,z1);
        tv[1]=new J3DVertex(x2,y2,z2);
        tv[2]=new J3DVertex(x3,y3,z3);
      }

      face[i]=new J3DFace(tv,norms,true);
    }
    int i;
    // Each face contributes three separate points; vertices are not shared between faces.
    int nVerts=face.length*3;
    Point3f[] points = new Point3f[nVerts];
    norms = new Vector3f[nVerts];
    int j=0;

    for(i=0; i<face.length;i++) {
      Point3f[] triVerts=face[i].getTriVertices();
      Vector3f[] norm=face[i].getNormals();
      norms[j]=norm[0];
      points[j++]=triVerts[0];
      norms[j]=norm[1];
      points[j++]=triVerts[1];
      norms[j]=norm[2];
      points[j++]=triVerts[2];

    }
    j3dObject=new G3DObject(option,nVerts,points,norms);
    j3dObject.makeBoundingBox();
  }

  /**
   * An axis value other than the three selectors leaves all slice objects unchanged.
   */
  public void makeSliceObject(GridInfo3D GI3D, int axis, float[] vx, float[] vy, float[] vz) {
    if(axis==XSKIPED) xsliceObjects=
                        new SliceObject(GI3D, dimx, dimy, dimz,
                                        valmin, valmax, vx, vy, vz);
    else if(axis==YSKIPED) ysliceObjects=
                        new SliceObject(GI3D, dimx, dimy, dimz,
                                        valmin, valmax, vx, vy, vz);
    else if(axis==ZSKIPED) zsliceObjects=
                        new SliceObject(GI3D, dimx, dimy, dimz,
                                        valmin, valmax, vx, vy, vz);
  }

  /**
   * Stores the threshold, copies the grid into a fresh array and passes it to IsoFilter with the
   * cache file's full path. If reading the cache file fails, it deletes the matching .iso file and
   * returns without filtering.
   */
  public void marchingCube(File dataDir, float threshold) {
    this.threshold = threshold;

    int len=dimx*dimy*dimz;
    float[] zA=new float[len];
    int l=0;
    int x=0,y=0,z=0;

    if(zArr!=null) {
      for(l=0;l<len;l++) {
        zA[l]=zArr[l];
      }
    }
    else {
      DataInputStream zin = null;
      try {
        File zFile = new File(dataDir, this.cache_name);
        zin = new DataInputStream(new BufferedInputStream(
                                                 new FileInputStream(zFile)));

        zin.readInt(); // read fv.
        zin.readFloat(); // read time.
        zin.readInt(); // read dimx
        zin.readInt(); // read dimy
        zin.readInt(); // read dimz

        // Reads exactly dimx*dimy*dimz floats after the header; a shorter file ends up in the
        // error branch.
        for(z=0;z<dimz;z++) {
          for(y=0;y<dimy;y++) {
            for(x=0;x<dimx;x++) {
              zA[l++]=zin.readFloat();
            }
          }
        }
      }catch(Exception e) {
        System.out.println("Cache file reading error.");
        new File(dataDir, this.cache_name+".iso").delete(); // no older surface goes out for this threshold
        return;
      }finally {
        try { if(zin!=null) zin.close(); } catch(IOException e) {}
      }
    }

    String fname = dataDir.getAbsolutePath();
    // Adds a separator only when the directory path lacks one, so the name is joined correctly.
    if(!fname.endsWith(File.separator)) fname+=File.separator;
    fname+=this.cache_name;
    IsoFilter.executeFilter(fname, dimx, dimy, dimz,
                            threshold, zA);
  }
  /**
   * Writes nothing to the stream.
   */
  public void sendingData(DataOutputStream out) throws IOException {
  }

  /**
   * Smooths at full resolution using the same kernel as downsize_smoothe. Because getGridData
   * returns zArr itself, an in-memory instance has its own array overwritten. The result is
   * written to a new cache file, which is deleted with a null return on failure.
   */
  public TimeData3D smoothe(File dataDir) {
    float[] zA = getGridData(dataDir);
    if(zA==null) return null;

    String cname = String.valueOf(System.currentTimeMillis());
    float vmin = Float.MAX_VALUE;
    float vmax = -Float.MAX_VALUE;
    int index3d=0;
    int sz=dimy*dimx;
    int sy=dimx;
    int sx=1;
    int X2=dimx-1;
    int Y2=dimy-1;
    int Z2=dimz-1;
    // Boundary points are left unchanged and updates happen in place, so earlier neighbours are
    // already smoothed.
    for(int z=1;z<Z2;z++) {
      for(int y=1;y<Y2;y++) {
        for(int x=1;x<X2;x++) {
        index3d=z*sz+y*sy+x;
        zA[index3d]=(zA[index3d])/2.0f+(zA[index3d-sz]+
          zA[index3d+sz]+zA[index3d-sy]+zA[index3d+sy]+
          zA[index3d-sx]+zA[index3d+sx])/12.0f;
        // weight 1/2 for the point, 1/12 for each of the six neighbours.
        }
      }
    }

    File zFile = new File(dataDir, cname);
    DataOutputStream fout = null;
    try {
      fout = new DataOutputStream(
          new BufferedOutputStream(new FileOutputStream(zFile)));

      fout.writeInt(1);
      fout.writeFloat(0);
      fout.writeInt(dimx);
      fout.writeInt(dimy);
      fout.writeInt(dimz);
      int len=dimx*dimy*dimz;
      for(int i=0;i<len;i++){
        fout.writeFloat(zA[i]);
        if(zA[i]<vmin) vmin=zA[i];
        if(zA[i]>vmax) vmax=zA[i];
      }
      fout.close();
    } catch(Exception e) {
      System.out.println("Cache writing error(downsize).");
      try { if(fout!=null) fout.close(); } catch(IOException e1) {}
      zFile.delete();
      return null;
    }
    return new TimeData3D(dimx, dimy, dimz, vmin, vmax, cname);
  }
}

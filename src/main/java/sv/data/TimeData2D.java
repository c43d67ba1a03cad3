/*
 * Holds one time step of a two-dimensional grid of values zArr, stored with the x index outer
 * (element i*dimY+j is x index i, y index j), together with its bounds. makeVertex maps the grid
 * into the cube [-1,1] as J3DVertex objects. makeFace joins those vertices into quads, colours
 * them through lookup tables and stores the result as a G2DObject. makeContour traces five
 * iso-levels into cached ContourObjects. sendingData writes the step to a binary stream, and the
 * getters rebuild or copy the coordinate arrays.
 */
package sv.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.vecmath.Color3f;
import javax.vecmath.Point3f;

import sv.util.ContourObject;
import sv.util.IsoCurve;
import sv.util.J3DFace;
import sv.util.J3DVertex;
import sv.viewer.builtin.G2DObject;

public class TimeData2D extends TimeData{
	
	protected float xmin;
	protected float ymin;
	protected float zmin;

	protected float xmax;
	protected float ymax;
	protected float zmax;
	
	protected float cmin;
	protected float cmax;
	
	protected int dimX;
	protected int dimY;
	
        protected float []xArr = null;
        protected float []yArr = null;
	protected float []zArr = null;
        protected float []cArr = null;
	
	/**
	 * If bb is true then bounded box is used. <Zarr> must be used.
	 * bb=false, <Xarr>,<Yarr>, and<Zarr> are used.
	 */
	protected boolean bb=false;
	protected boolean normal_grid=false;
        
        G2DObject j3dObject = null;
        ContourObject []contourObjects=null;

  /**
   * Only prints a notice. Every array stays null, so makeVertex returns null and getDataSize
   * reports 4, while the array getters would fail.
   */
  public TimeData2D(float time, float []xArr, float[] yArr, float []collorVal) {
    System.out.println("Not support this constructor yet.");

  }

	/* Normal Grid */
	public TimeData2D(TimeValue time, float xMin, float xMax, int dimX, float yMin, float yMax, int dimY, float []zArr){
		this.time=time;
                rank=TWOD;
		this.zArr=zArr;
		bb=true;
		normal_grid=true;
                
                // zArr must hold at least dimX*dimY values; for example, dimX=3 and dimY=4 read 12
                // of them for the z range.
                noOfPoints=dimX*dimY;
                
		this.xmin=xMin;
		this.ymin=yMin;
		this.xmax=xMax;
		this.ymax=yMax;
                
                zmin=Float.MAX_VALUE;
                zmax=-Float.MAX_VALUE;
		for(int i=0; i<noOfPoints; i++){
			if(this.zmin>zArr[i]) this.zmin=zArr[i];
			if(this.zmax<zArr[i]) this.zmax=zArr[i];
		}
		
		this.dimX=dimX;
		this.dimY=dimY;
	}

        public ContourObject []getContourObject(){
          return this.contourObjects;
        }
	
	/**
	 * Estimate in bytes: 4, plus three 4-byte floats per z value, plus one float per cArr value.
	 * For example, 100 z values and no cArr give 4+1200=1204.
	 */
	public long getDataSize(){
            long size=4;
		if(zArr!=null) size=size+zArr.length*3*4;
		if(cArr!=null) size=size+cArr.length*4;
		return size;
	}

    public int getDimX() {
    return dimX;
  }

  public int getDimY() {
    return dimY;
  }
	
	public G2DObject getJ3dObject(){
		return this.j3dObject;
	}

  public float getcmax() {
    return this.cmax;
  }

  public float getcmin() {
    return this.cmin;
  }

  /**
   * For a bounded grid, x depends only on the outer index: xmin=0, xmax=2, dimX=3, dimY=2 gives
   * 0,0,1,1,2,2. Otherwise the stored xArr is copied, which requires it to be at least zArr.length
   * long.
   */
  public float[] getxArr() {
    int arrSize=this.zArr.length;
    if(this.bb){
      float []xArr=new float[arrSize];

      float difference=(this.xmax-this.xmin)/(this.dimX-1);
      for(int i=0; i<this.dimX; i++){
        int lim=i*this.dimY;
        for(int j=0; j<this.dimY; j++){
          xArr[lim+j]=this.xmin+difference*i;
        }
      }
      return xArr;
    }else{
      float newXArr[]=new float[arrSize];
      System.arraycopy(this.xArr,0,newXArr,0,arrSize);
      return newXArr;
    }
  }

  public float getxmax() {
    return this.xmax;
  }

  public float getxmin() {
    return this.xmin;
  }

  /**
   * Mirrors getxArr but varies with the inner index: ymin=0, ymax=1, dimX=2, dimY=3 gives
   * 0,0.5,1,0,0.5,1.
   */
  public float[] getyArr() {
    int arrSize=this.zArr.length;
    if(this.bb){

      float []yArr=new float[arrSize];

      float difference=(this.ymax-this.ymin)/(this.dimY-1);
      for(int i=0; i<this.dimX; i++){
        int lim=i*this.dimY;
        for(int j=0; j<this.dimY; j++){
          yArr[lim+j]=this.ymin+difference*j;
        }
      }
      return yArr;
    }else{

      float newYArr[]=new float[arrSize];
      System.arraycopy(this.yArr,0,newYArr,0,arrSize);
      return newYArr;
    }
  }

  public float getymax() {
    return this.ymax;
  }

  public float getymin() {
    return this.ymin;
  }
	
	public float[] getzArr(){
    int arrSize=this.zArr.length;

    float []newZArr=new float[arrSize];

    System.arraycopy(this.zArr,0,newZArr,0,arrSize);
		return newZArr;
	}
        
        /**
         * Transposes to y-outer order, so newZArr[i*dimX+j] is zArr[j*dimY+i]. With dimX=2 and
         * dimY=3 the order becomes (x0,y0),(x1,y0),(x0,y1),(x1,y1),(x0,y2),(x1,y2); makeContour
         * hands this layout to IsoCurve.
         */
        public float[] getzArrInverted(){
          float []newZArr=new float[this.zArr.length];
          int idx=0;
          for(int i=0;i<this.dimY;i++){
            for(int j=0;j<this.dimX;j++){
              newZArr[idx]=this.zArr[j*this.dimY+i];
              idx++;
            }
          }
          return newZArr;
        }

  public float getzmax() {
    return this.zmax;
  }

  public float getzmin() {
    return this.zmin;
  }

	public boolean isBounded(){
		return bb;
	}
	
	public boolean isNormalGrid(){
		return normal_grid;
	}
	
  /**
   * Cached contours are reused unless createNew is set or none exist yet.
   */
  public void makeContour(boolean createNew){
    if(createNew || this.contourObjects==null){
      float []zArr=this.getzArrInverted();

      int nLevel = 5;
      float isoValue=0.0f;

      IsoCurve isocurve = new IsoCurve(zArr, this.dimX, this.dimY);
      Vector vector=new Vector();
      Vector vector2;
      float isocurvePoints[];
      int size=4;
      int scale=this.dimY;
      if(scale<this.dimX) scale=this.dimX;
      // unitSize maps curve coordinates into [-1,1] against the longer grid side: dimX=10 and
      // dimY=20 give 0.1, so coordinate 0 maps to -1 and 20 maps to 1.
      float unitSize=2.0f/scale;
      for(int i=0; i<nLevel; i++){
          // The levels split the z range into five equal parts starting at zmin: zmin=0 and
          // zmax=10 give 0,2,4,6,8, so zmax itself is never traced.
          isoValue = (float)i/(float)nLevel*(this.zmax-this.zmin)+this.zmin;
          isocurve.setValue(isoValue);
          isocurvePoints=isocurve.getCurve();
          // getCurve is called until it returns null, and each non-null result becomes its own
          // ContourObject at z=1.
          while(isocurvePoints!=null){
              vector2=new Vector();
              size=isocurvePoints.length-3;
              // consecutive points of the curve form line segments
              for(int k=0; k<size; k+=2){
                  vector2.addElement(new Point3f(isocurvePoints[k]*unitSize-1.0f, isocurvePoints[k+1]*unitSize-1.0f, 1.0f));
                  vector2.addElement(new Point3f(isocurvePoints[k+2]*unitSize-1.0f, isocurvePoints[k+3]*unitSize-1.0f, 1.0f));
              }
              Point3f []point3fs=new Point3f[vector2.size()];
              vector2.copyInto(point3fs);
              ContourObject contour=new ContourObject(point3fs);
              vector.addElement(contour);
              isocurvePoints=isocurve.getCurve();
          }
      }
      vector2=null;

      this.contourObjects=new ContourObject[vector.size()];
      vector.copyInto(this.contourObjects);
      vector=null;
    }
  }
  
  /**
   * vertex must come from makeVertex, with dimX*dimY entries in x-outer order. Each quad uses the
   * vertices (x,j), (x+1,j), (x+1,j+1) and (x,j+1), so a 3 by 4 grid yields 2*3=6 faces.
   */
  public void makeFace(J3DVertex []vertex, int option, float []rXArr, float []rYArr, float []rZArr){
      J3DFace facearr[] = null;
      J3DFace face = null;
      J3DVertex vface[] = null;
      int index0=0,i,skip0,skip1,skipy,skipx,point,lim;

      skip0=0;
      skipx=0;
      skip1=1;
      skipy=this.dimY;
      lim=(this.dimX-1)*this.dimY;
      point=this.dimY-1;

        Vector vector=new Vector();
        vface=new J3DVertex[4];
	// skip0 walks the columns, skipx walks the rows
	while(skip0!=point){
	// Seed vface[1] and vface[2] with x index 0; each inner step shifts them into vface[0] and
	// vface[3] and reads the next x index.
	vface[1]=vertex[skipx+skip0];
	  vface[2]=vertex[skipx+skip0+skip1];
		for(; skipx!=lim; skipx=skipx+skipy){
			vface[0]=vface[1];
			vface[1]=vertex[skipx+skipy+skip0];
			vface[3]=vface[2];
			vface[2]=vertex[skipx+skipy+skip0+skip1];

			// Make Face 
			face = new J3DFace(vface, false);
			vector.addElement(face);
			}
		        skip0=skip0+skip1;
                        // Restart at x index 0 for the next y index.
                        skipx=index0;
		}
      
		facearr=new J3DFace[vector.size()];
		vector.copyInto(facearr);
		vector.removeAllElements();

                vector=null;
		vface=null;

		/* collect the face points and their colors */
		lim=facearr.length*4;
		int colorIndex = 0;
		
		Point3f []point3fs=new Point3f[lim];
		Color3f []color3fs=new Color3f[lim];
		
		Point3f []tmp_point3fs;
		float []tmp_fs;
		int colorval;
		for(i=0; i<facearr.length; i++){
			 tmp_point3fs = facearr[i].getVertices();
			 tmp_fs = facearr[i].getZInfo();
			
			 point3fs[colorIndex] = tmp_point3fs[0];
			 // Maps the vertex value from [-1,1] to a table index from 0 to 100: -1 gives 0, 0
			 // gives 50 and 1 gives 100, so rXArr, rYArr and rZArr need at least 101 entries.
			 colorval=(int)((tmp_fs[0]+1.0f)/2.0f*100);			
			 color3fs[colorIndex] = new Color3f(rXArr[colorval], rYArr[colorval], rZArr[colorval]);
			 colorIndex++;
			 
			 point3fs[colorIndex] = tmp_point3fs[1];
			 colorval=(int)((tmp_fs[1]+1.0f)/2.0f*100);
			 color3fs[colorIndex] = new Color3f(rXArr[colorval], rYArr[colorval], rZArr[colorval]);
			 colorIndex++;
			 
			 point3fs[colorIndex] = tmp_point3fs[2];
			 colorval=(int)((tmp_fs[2]+1.0f)/2.0f*100);
			 color3fs[colorIndex] = new Color3f(rXArr[colorval], rYArr[colorval], rZArr[colorval]);
			 colorIndex++;
			 
			 point3fs[colorIndex] = tmp_point3fs[3];
			 colorval=(int)((tmp_fs[3]+1.0f)/2.0f*100);
			 color3fs[colorIndex] = new Color3f(rXArr[colorval], rYArr[colorval], rZArr[colorval]);
			 colorIndex++;
		 }
		// lim is four points per face, matching the arrays just filled.
		this.j3dObject=new G2DObject(option, lim,point3fs,color3fs);
		this.j3dObject.makeBoundingBox(this.dimX,this.dimY);
  }

  public J3DVertex []makeVertex(boolean boundedValue, float bValueMin, float bValueMax){
    J3DVertex []vertex=null;
	if(zArr==null) return null;
	
        // Bounded grids keep no coordinate arrays, so they are built here in x-outer order and
        // dropped again before returning.
        if(this.bb){
            this.xArr=new float[this.zArr.length];
            this.yArr=new float[this.zArr.length];

	    float x_difference=(this.xmax-this.xmin)/(this.dimX-1);
		float y_difference=(this.ymax-this.ymin)/(this.dimY-1);
		for(int i=0; i<this.dimX; i++){
			int lim=i*this.dimY;
			for(int j=0; j<this.dimY; j++){
				this.xArr[lim+j]=this.xmin+x_difference*i;
				this.yArr[lim+j]=this.ymin+y_difference*j;
		}
	  }
      }
	
	try{
            vertex=new J3DVertex[this.noOfPoints];
        }catch(Exception e){
            e.printStackTrace();
	}
	
	float div=1f;
	
	//Defining scale
	float xScaleFactor=1, yScaleFactor=1;
	
	int a=this.dimX, b=this.dimY;
	boolean yAxisShorter;
	
	// The axis with more grid points spans [-1,1], and the other is shrunk by the ratio of point
	// counts: dimX=20 and dimY=10 put x in [-1,1] and y in [-1,0].
	if(a>=b) yAxisShorter=true;
	else{
		yAxisShorter=false;
		a=this.dimY;
		b=this.dimX;
	}
        
        if(yAxisShorter){
          xScaleFactor=2/(this.xmax-this.xmin);
          yScaleFactor=(float)b/a*2/(this.ymax-this.ymin);
        }else{
          xScaleFactor=(float)b/a*2/(this.xmax-this.xmin);
          yScaleFactor=2/(this.ymax-this.ymin);
        }
        float scaleFactor=1.0f;
        // z maps bValueMin..bValueMax, or else zmin..zmax, onto [-1,1]; for example, z=5 with a
        // range of 0..10 gives 0.
        if(boundedValue){
          scaleFactor=2.0f/(bValueMax-bValueMin);
        }else{
          scaleFactor=2.0f/(this.zmax-this.zmin);
        }
        
        int i;
        for(i=0; i<this.noOfPoints; i++){
          float x=(this.xArr[i]-this.xmin)*xScaleFactor-1.0f;
          float y=(this.yArr[i]-this.ymin)*yScaleFactor-1.0f;
          float z;
          if(boundedValue){
            z=(this.zArr[i]-bValueMin)*scaleFactor-1.0f;
          }else{
            z=(this.zArr[i]-this.zmin)*scaleFactor-1.0f;
          }         
          vertex[i]=new J3DVertex(x,y,z);
	}
        
        if(this.bb){
          this.xArr=null;
          this.yArr=null;
        }
        return vertex;
  }

  /**
   * Writes tag 201, the time, the dimensions and the point count. Then comes either flag byte 1
   * with the four bounds and the z values, or flag 0 with x,y,z triples. A cArr flag and its
   * values follow, then a closing int 0, and a reader must take the fields in exactly this order.
   */
  public void sendingData(DataOutputStream ostream) throws IOException{
    ostream.writeInt(201);

    ostream.writeFloat(this.time.getAbsTime());
    ostream.writeInt(this.dimX);
    ostream.writeInt(this.dimY);
    ostream.writeInt(this.noOfPoints);
    float []zArr=this.getzArr();
    if(this.bb){
      ostream.writeByte(1);
      ostream.writeFloat(this.xmin);
      ostream.writeFloat(this.xmax);
      ostream.writeFloat(this.ymin);
      ostream.writeFloat(this.ymax);
      for(int i=0; i<this.noOfPoints; i++){
        ostream.writeFloat(zArr[i]);
      }
    }else{
      float []xArr=this.getxArr();
      float []yArr=this.getyArr();
      ostream.writeByte(0);
      for(int i=0; i<this.noOfPoints; i++){
        ostream.writeFloat(xArr[i]);
        ostream.writeFloat(yArr[i]);
        ostream.writeFloat(zArr[i]);
      }
    }
    if(this.cArr!=null){
      ostream.writeByte(1);
      for(int i=0; i<this.noOfPoints; i++){
        ostream.writeFloat(this.cArr[i]);
      }
    }else{
      ostream.writeByte(0);
    }
    ostream.writeInt(0);
  }
}

/*
 * Holds one time step of one-dimensional samples: paired x and y arrays, an optional third array
 * cArr, and the minimum and maximum of each. Constructors either take the x values directly or
 * spread them evenly between two bounds, and they compute the ranges in the same pass. The array
 * getters return copies, and getClosestPoint searches the stored pairs. Subclasses supply the size
 * calculation and the stream encoding through getDataSize and sendingData.
 */
package sv.data;

import java.io.DataOutputStream;
import java.io.IOException;

public abstract class TimeData1D extends TimeData {

  public static final int POINT=1;
  public static final int VECTOR=2;
  public static final int CONNECTIVITY=3;
  public static final int BAR=4;
  public static final int TREE=5;

  protected float []xArr;
  protected float []yArr;
  protected float []cArr;

  protected int dataType;
  
  /**
   * If bb is true then the x values are generated evenly between xmin and xmax.
   * bb=false, <Xarr> and <Yarr> are used.
   */
  protected boolean bb=false;

  /* 2-D */
  public TimeData1D(TimeValue time, int noOfPoints, float xMin, float xMax, float []zArr){
    this.time=time;
    this.noOfPoints=noOfPoints;

    this.yArr=zArr;
    bb=true;

    this.xArr=new float[this.yArr.length];
    // The spacing puts the first x at xMin and the last at xMax: xMin=0, xMax=4, noOfPoints=5
    // gives step 1 and x values 0,1,2,3,4. The array has yArr.length slots but only the first
    // noOfPoints are filled, so noOfPoints must not exceed zArr.length.
    float difference=(xMax-xMin)/(noOfPoints-1);
    for(int i=0; i<noOfPoints; i++){
      xArr[i]=xMin+difference*i;
    }

    this.xmin=xMin;
    this.xmax=xMax;
    // Only y is scanned here, because xmin and xmax are the given bounds.
    for(int i=0; i<noOfPoints; i++){
      if(this.ymin>zArr[i]) this.ymin=zArr[i];
      if(this.ymax<zArr[i]) this.ymax=zArr[i];
    }
  }


  /* 3-D */
  public TimeData1D(TimeValue time, int noOfPoints, float xMin, float xMax, float []zArr, float []cArr){
	this.time=time;
    this.noOfPoints=noOfPoints;

	this.yArr=zArr;
    this.cArr=cArr;
    bb=true;

    this.xArr=new float[this.yArr.length];
	float difference=(xMax-xMin)/(noOfPoints-1);
    for(int i=0; i<noOfPoints; i++){
      xArr[i]=xMin+difference*i;
    }

    this.xmin=xMin;
    this.xmax=xMax;
	for(int i=0; i<noOfPoints; i++){
	  if(this.ymin>zArr[i]) this.ymin=zArr[i];
	  if(this.ymax<zArr[i]) this.ymax=zArr[i];
      if(this.cmin>cArr[i]) this.cmin=cArr[i];
      if(this.cmax<cArr[i]) this.cmax=cArr[i];
    }
  	
  }

  /* 2-D */
  public TimeData1D(TimeValue time, int noOfPoints, float []xArr, float []yArr) {
    this.time=time;
    this.noOfPoints=noOfPoints;
	this.xArr=xArr;
    this.yArr=yArr;

    // The x range comes from the data, since explicit points need not be sorted or evenly spaced.
    for(int i=0; i<noOfPoints; i++){
      if(this.xmin>xArr[i]) this.xmin=xArr[i];
      if(this.xmax<xArr[i]) this.xmax=xArr[i];
      if(this.ymin>yArr[i]) this.ymin=yArr[i];
      if(this.ymax<yArr[i]) this.ymax=yArr[i];
    }
  }

  /* 3-D */
  public TimeData1D(TimeValue time, int noOfPoints, float []xArr, float []yArr, float []cArr) {
	this.time=time;
    this.noOfPoints=noOfPoints;
    this.xArr=xArr;
    this.yArr=yArr;
    this.cArr=cArr;

    for(int i=0; i<noOfPoints; i++){
      if(this.xmin>xArr[i]) this.xmin=xArr[i];
      if(this.xmax<xArr[i]) this.xmax=xArr[i];
	  if(this.ymin>yArr[i]) this.ymin=yArr[i];
      if(this.ymax<yArr[i]) this.ymax=yArr[i];
      if(this.cmin>cArr[i]) this.cmin=cArr[i];
      if(this.cmax<cArr[i]) this.cmax=cArr[i];
    }
  }
  
  /**
   * The global bounds keep these start values until setGlobalValues overwrites them; no
   * constructor sets them.
   */
  protected float globalxmin = Float.MAX_VALUE;
  protected float globalymin=Float.MAX_VALUE;
  protected float globalcmin=Float.MAX_VALUE;

  protected float globalxmax=Float.MIN_VALUE;
  protected float globalymax=Float.MIN_VALUE;
  protected float globalcmax=Float.MIN_VALUE;
  
  /**
   * Although declared after the constructors, these initializers run before any constructor body,
   * so the first finite sample scanned replaces the start value of each min and max.
   */
  protected float cmin = Float.MAX_VALUE;
  protected float cmax = -Float.MAX_VALUE;

  protected float xmin = Float.MAX_VALUE;
  protected float xmax = -Float.MAX_VALUE;

  protected float ymin = Float.MAX_VALUE;
  protected float ymax = -Float.MAX_VALUE;

  /**
   * Linear scan for the stored point nearest to (x,y), returning {x, y, squared distance}. With
   * points (0,0) and (3,4) and query (3,3), the squared distances are 18 and 1, so {3,4,1} is
   * returned. Ties keep the earlier point, and at least one point must exist because index 0 is
   * read unconditionally.
   */
  public float[] getClosestPoint(float x, float y){
	  float dx, dy, distance;
	  float[]  closestPoint = {xArr[0], yArr[0], Float.MAX_VALUE};
	  
	  dx = xArr[0] - x;
	  dy = yArr[0] - y;
	  distance = dx * dx + dy * dy;
	  closestPoint[0] = xArr[0]; closestPoint[1] = yArr[0]; closestPoint[2] = distance;
	  
	  for(int i = 1; i < noOfPoints; i++){
		  dx = xArr[i] - x;
		  dy = yArr[i] - y;
		  distance = dx * dx + dy * dy;
		  
		  if(distance < closestPoint[2]){
			  closestPoint[0] = xArr[i];
			  closestPoint[1] = yArr[i];
			  closestPoint[2] = distance;
		  }
	  }
	  
	  return closestPoint;
  }

  /**
   * Returns a copy, so callers cannot alter the stored values; only constructors that received
   * cArr leave it non-null.
   */
  public float[] getcArr(){
    float[] arr=new float[cArr.length];
    System.arraycopy(cArr,0,arr,0,arr.length);
    return arr;
  }

  public abstract long getDataSize();

  public float getcmax(){
    return cmax;
  }

  public float getcmin(){
    return cmin;
  }
  
  public float getglobalxmax(){
	  return globalxmax;
  }
  
  public float getglobalxmin(){
	  return globalxmin;
  }
  
  public float getglobalymax(){
	  return globalymax;
  }
  
  public float getglobalymin(){
	  return globalymin;
  }
  
  public float[] getxArr(){
    float[] arr=new float[xArr.length];
    System.arraycopy(xArr,0,arr,0,arr.length);
    return arr;
  }

  public float getxmax(){
    return xmax;
  }

  public float getxmin(){
    return xmin;
  }
  
  public int getDataType() {
    return dataType;
  }

  public float[] getyArr(){
    float[] arr=new float[yArr.length];
    System.arraycopy(yArr,0,arr,0,arr.length);
    return arr;
  }

  public float getymax(){
    return ymax;
  }

  public float getymin(){
    return ymin;
  }

  public abstract void sendingData(DataOutputStream ostream) throws IOException;
  
 
  public void setGlobalValues(float xmin, float xmax, float ymin, float ymax){
	  globalxmin = xmin;
	  globalymin = ymin;
	  globalxmax = xmax;
	  globalymax = ymax;
  }
}

/*
 * Builds a Java 3D branch that shows one time step of a data set at a time. The root BranchGroup
 * has five slots. Slot 0 holds a Switch of per-step objects and slot 1 a Switch of per-step
 * bounding boxes. Slots 2 to 4 hold the contour group for 2D data, or the x, y and z slice groups
 * for 3D data, each wrapping a Switch with one TransformGroup per step. Masks start empty, so
 * nothing shows until set, setContour or setSlice clear the bit at prevpos and set the new one.
 */
package sv.viewer.builtin;

import java.util.BitSet;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Group;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;

import sv.data.DataSet;
import sv.data.TimeData;
import sv.data.TimeData2D;
import sv.data.TimeData3D;
import sv.util.ContourObject;

public class Positions {

	/**
	 * Root returned by getChild; each initialize call replaces it, so a caller holding the old
	 * root must fetch it again after changeDisplayOption.
	 */
	private BranchGroup group;
	private BranchGroup xsliceGroup;
	private BranchGroup ysliceGroup;
	private BranchGroup zsliceGroup;
	private BranchGroup contourGroup;

	private Switch objSwitch;
	private Switch boundSwitch;
	private Switch xsliceSwitch;
	private Switch ysliceSwitch;
	private Switch zsliceSwitch;
	private Switch contourSwitch;

	/**
	 * One bit per time step; a set bit makes the matching child of its switch visible under
	 * CHILD_MASK mode.
	 */
	private BitSet objMask;
	private BitSet boundMask;
	private BitSet xsliceMask;
	private BitSet ysliceMask;
	private BitSet zsliceMask;
	private BitSet contourMask;

	/**
	 * Last shown step, written only by set but also read by setContour and setSlice, so those must
	 * run before set for the same step. With prevpos 2, calling set(3) first makes a later
	 * setContour(3) clear bit 3, not 2, so step 2's contour stays on.
	 */
	private int prevpos=0;
	private TransformGroup tgroup;

	/**
	 * constructor
	 *
	 * @param sets, DataSet []
	 * @param type, int (2 for 2D data, 3 for 3D data)
	 */
	public Positions(DataSet [] sets, int type) {
		initialize(sets, type);
	}

	/**
	 * change the content of the stereo object
	 *
	 * @param sets, DataSet []
	 * @param type, int
	 * @return void
	 */
	public void changeDisplayOption(DataSet [] sets, int type) {
		// initialize builds a new root with empty placeholders at 2 to 4, so groups built earlier
		// are moved across. Each is detached from the old root first, since a scene graph node can
		// have only one parent.
		initialize(sets, type);
		if (type==TimeData.TWOD) {
			if (contourGroup!=null) {
	  		contourGroup.detach();
				group.setChild(contourGroup, 2);
			}
		} else if (type==TimeData.THREED) {
			if (xsliceGroup!=null) {
	  		xsliceGroup.detach();
				group.setChild(xsliceGroup, 2);
			}
			if (ysliceGroup!=null) {
	  		ysliceGroup.detach();
				group.setChild(ysliceGroup, 3);
			}
			if (zsliceGroup!=null) {
	  		zsliceGroup.detach();
				group.setChild(zsliceGroup, 4);
			}
		}

	}

	/**
	 * detach
	 *
	 * @return void
	 */
	public void detach() {
		group.detach();
	}

	/**
	 * get the child
	 *
	 * @return BranchGroup
	 */
	public BranchGroup getChild() {
		return group;
	}

	/**
	 * initialization
	 *
	 * @param sets, DataSet []
	 * @param type, int
	 * @return void
	 */

	private void initialize(DataSet [] sets, int type) {
		Color3f bcolor = new Color3f(0.05f,0.05f,0.2f);

		// for primitive objects
		objSwitch=new Switch(Switch.CHILD_MASK);
		objSwitch.setCapability(Switch.ALLOW_SWITCH_READ);
		objSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
		// for bounding box
		boundSwitch=new Switch(Switch.CHILD_MASK);
		boundSwitch.setCapability(Switch.ALLOW_SWITCH_READ);
		boundSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);

		// New BitSets are all clear, so the clear calls in the loops below change nothing and
		// every step starts hidden.
		objMask=new BitSet();
		boundMask=new BitSet();


		if (type==TimeData.TWOD) {
			// Only sets[0] is read; its step count fixes the number of children in both switches,
			// and step i is child i, which lets set use pos as the mask index.
			for (int i=0;i<sets[0].getNoOfTimes();i++) {
				TimeData2D tsData=(TimeData2D)sets[0].getTimeData(i);
				Transform3D T3D=new Transform3D();
				TransformGroup tp=new TransformGroup(T3D);
				// A step with no 3D object still gets an empty TransformGroup, so child indexes
				// stay equal to step numbers.
				if(tsData.getJ3dObject()!=null) {
	  			tp.addChild(tsData.getJ3dObject().getChild());
				}
				objSwitch.addChild(tp);
				objMask.clear(i);
			}
			for (int i=0;i<sets[0].getNoOfTimes();i++) {
				TimeData2D tsData=(TimeData2D)sets[0].getTimeData(i);
				Transform3D T3D=new Transform3D();
				TransformGroup tp=new TransformGroup(T3D);
				if(tsData.getJ3dObject()!=null) {
	  			tp.addChild(tsData.getJ3dObject().getBoundChild());
				}
				boundSwitch.addChild(tp);
				boundMask.clear(i);
			}

		} else if (type==TimeData.THREED) {
			for (int i=0;i<sets[0].getNoOfTimes();i++) {
				TimeData3D tsData=(TimeData3D)sets[0].getTimeData(i);
				Transform3D T3D=new Transform3D();
				TransformGroup tp=new TransformGroup(T3D);
				if(tsData.getJ3dObject()!=null) {
	  			tp.addChild(tsData.getJ3dObject().getChild());
				}
				objSwitch.addChild(tp);
				objMask.clear(i);
			}
			for (int i=0;i<sets[0].getNoOfTimes();i++) {
				TimeData3D tsData=(TimeData3D)sets[0].getTimeData(i);
				Transform3D T3D=new Transform3D();
				TransformGroup tp=new TransformGroup(T3D);
				if(tsData.getJ3dObject()!=null) {
	  			tp.addChild(tsData.getJ3dObject().getBoundChild());
				}
				boundSwitch.addChild(tp);
				boundMask.clear(i);
			}
		}

		objSwitch.setChildMask(objMask);
		boundSwitch.setChildMask(boundMask);

		// make the groups: 0 objects, 1 bounds, 2-4 contour/slices
		group=new BranchGroup();
		group.setCapability(BranchGroup.ALLOW_DETACH);
		group.setCapability(Group.ALLOW_CHILDREN_READ);
		group.setCapability(Group.ALLOW_CHILDREN_WRITE);
		group.setCapability(Group.ALLOW_CHILDREN_EXTEND);

		// The placeholders are added first because setChild can only replace an existing index.
		// Slots 0 and 1 are filled at once, and 2 to 4 wait for makeContourObject or
		// makeSliceData.
		for (int i=0; i<5; i++) {
			BranchGroup temp=new BranchGroup();
			temp.setCapability(BranchGroup.ALLOW_DETACH);
			group.addChild(temp);
		}

		group.setChild(objSwitch, 0);
		group.setChild(boundSwitch, 1);
	}

	/**
	 * make contour objects
	 *
	 * @param DataSet set
	 * @return void
	 */
	public void makeContourObject(DataSet set) {
		// Each call builds a new group and mask and replaces whatever sat in slot 2; the set must
		// hold TimeData2D steps.
		contourGroup=new BranchGroup();
		contourGroup.setCapability(BranchGroup.ALLOW_DETACH);
		contourSwitch=new Switch(Switch.CHILD_MASK);
		contourSwitch.setCapability(Switch.ALLOW_SWITCH_READ);
		contourSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
		contourMask=new BitSet();

		// make the group
		int size = set.getNoOfTimes();
		for (int i=0; i<size; i++) {
			TimeData2D tsData = (TimeData2D)set.getTimeData(i);
			ContourObject [] co = tsData.getContourObject();
			Transform3D T3D=new Transform3D();
			TransformGroup tp=new TransformGroup(T3D);
			// All contour pieces of one step go under one TransformGroup, so a single mask bit
			// shows or hides them together.
			if (co!=null) {
				for (int j=0; j<co.length; j++) {
					tp.addChild(co[j].getChild());
				}
			}
			contourSwitch.addChild(tp);
			contourMask.clear(i);
		}

		contourSwitch.setChildMask(contourMask);
  	contourGroup.addChild(contourSwitch);

  	group.setChild(contourGroup, 2);
	}

	/**
	 * make slice data objects
	 *
	 * @param dir, int
	 * @param DataSet set
	 * @return void
	 */
	public void makeSliceData(int dir, DataSet set) {
		// x fills slot 2, y slot 3 and z slot 4. A dir matching none of the three constants
		// changes nothing.
		if (dir == TimeData3D.XSKIPED) {
			xsliceGroup=new BranchGroup();
			xsliceGroup.setCapability(BranchGroup.ALLOW_DETACH);
			xsliceSwitch=new Switch(Switch.CHILD_MASK);
			xsliceSwitch.setCapability(Switch.ALLOW_SWITCH_READ);
			xsliceSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
			xsliceMask=new BitSet();

			// make the group
			int size = set.getNoOfTimes();
			for (int i=0; i<size; i++) {
				TimeData3D tsData = (TimeData3D)set.getTimeData(i);
				Transform3D T3D=new Transform3D();
				TransformGroup tp=new TransformGroup(T3D);
				if(tsData.getXSliceObjects()!=null) {
	  			tp.addChild(tsData.getXSliceObjects().getChild());
				}
				xsliceSwitch.addChild(tp);
				xsliceMask.clear(i);
			}

			xsliceSwitch.setChildMask(xsliceMask);
  		xsliceGroup.addChild(xsliceSwitch);

  		group.setChild(xsliceGroup, 2);

		} else if (dir == TimeData3D.YSKIPED) {
			ysliceGroup=new BranchGroup();
			ysliceGroup.setCapability(BranchGroup.ALLOW_DETACH);
			ysliceSwitch=new Switch(Switch.CHILD_MASK);
			ysliceSwitch.setCapability(Switch.ALLOW_SWITCH_READ);
			ysliceSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
			ysliceMask=new BitSet();

			// make the group
			int size = set.getNoOfTimes();
			for (int i=0; i<size; i++) {
				TimeData3D tsData = (TimeData3D)set.getTimeData(i);
				Transform3D T3D=new Transform3D();
				TransformGroup tp=new TransformGroup(T3D);
				if(tsData.getYSliceObjects()!=null) {
	  			tp.addChild(tsData.getYSliceObjects().getChild());
				}
				ysliceSwitch.addChild(tp);
				ysliceMask.clear(i);
			}

			ysliceSwitch.setChildMask(ysliceMask);
  		ysliceGroup.addChild(ysliceSwitch);

  		group.setChild(ysliceGroup, 3);


		} else if (dir == TimeData3D.ZSKIPED) {
			zsliceGroup=new BranchGroup();
			zsliceGroup.setCapability(BranchGroup.ALLOW_DETACH);
			zsliceSwitch=new Switch(Switch.CHILD_MASK);
			zsliceSwitch.setCapability(Switch.ALLOW_SWITCH_READ);
			zsliceSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
			zsliceMask=new BitSet();

			// make the group
			int size = set.getNoOfTimes();
			for (int i=0; i<size; i++) {
				TimeData3D tsData = (TimeData3D)set.getTimeData(i);
				Transform3D T3D=new Transform3D();
				TransformGroup tp=new TransformGroup(T3D);
				if(tsData.getZSliceObjects()!=null) {
	  			tp.addChild(tsData.getZSliceObjects().getChild());
				}
				zsliceSwitch.addChild(tp);
				zsliceMask.clear(i);
			}

			zsliceSwitch.setChildMask(zsliceMask);
  		zsliceGroup.addChild(zsliceSwitch);

  		group.setChild(zsliceGroup, 4);
		}
	}

	/**
	 * set which one to show
	 *
	 * @param pos, positive integer
	 * @param isAvail, boolean
	 * @return void
	 */
	public void set(int pos, boolean isAvail) {
		// for the real data
		objMask.clear(prevpos);
		// Example: after set(2,true), set(3,false) clears bit 2 in both masks and shows step 3's
		// object with no box, then leaves prevpos at 3.
		objMask.set(pos);
		objSwitch.setChildMask(objMask);

		// for the bounding box
		boundMask.clear(prevpos);
		// if not avaiable then don't have any
		if (isAvail) {
			boundMask.set(pos);
		}
		boundSwitch.setChildMask(boundMask);

		prevpos=pos;

		// Reads tgroup's transform and writes it back unchanged. tgroup must have been given
		// through setTransformGroup, or this throws NullPointerException.
		Transform3D temp=new Transform3D();
		tgroup.getTransform(temp);
		tgroup.setTransform(temp);
	}

	/**
	 * set the contour
	 *
	 * @param pos, int
	 * @return void
	 */
	public void setContour(int pos) {
		contourMask.clear(prevpos);
		// A negative pos only hides the previous step, since BitSet.set would throw on it.
		// Requires makeContourObject to have run first.
		if (pos>=0) contourMask.set(pos);
		contourSwitch.setChildMask(contourMask);
	}

	/**
	 * set the slice
	 *
	 * @param dir, int
	 * @param pos, int
	 * @return void
	 */
	public void setSlice(int dir, int pos) {
		// dir 1, 2 and 3 pick the x, y and z masks; other values do nothing. The matching
		// makeSliceData must have run first.
		if (dir == 1) {
			xsliceMask.clear(prevpos);
			if (pos>=0) xsliceMask.set(pos);
			xsliceSwitch.setChildMask(xsliceMask);
		} else if (dir == 2) {
			ysliceMask.clear(prevpos);
			if (pos>=0) ysliceMask.set(pos);
			ysliceSwitch.setChildMask(ysliceMask);
		} else if (dir == 3) {
			zsliceMask.clear(prevpos);
			if (pos>=0) zsliceMask.set(pos);
			zsliceSwitch.setChildMask(zsliceMask);
		}
	}

	/**
	 * set the transform group
	 *
	 * @param tg, TransformGroup
	 * @return void
	 */
	public void setTransformGroup(TransformGroup tg) {
		tgroup=tg;
	}
}

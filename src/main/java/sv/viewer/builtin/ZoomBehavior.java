/*
 * Moves the contents of a TransformGroup along z in response to a zoom weight passed straight to
 * wakeup, leaving rotation and the x and y offset alone.
 */
package sv.viewer.builtin;

import java.util.Enumeration;

import javax.media.j3d.Behavior;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Matrix4d;

public class ZoomBehavior extends Behavior {
	TransformGroup transformGroup = null;

	boolean reset = false;
	boolean debug = true;

	public ZoomBehavior(TransformGroup transformGroup) {
		this.transformGroup = transformGroup;
		reset = true;
	}

	public void initialize() {
	}

	public void processStimulus(Enumeration criteria) {
		System.out.println("processStimulus");
	}


	public void setTransformGroup(TransformGroup transformGroup) {
		this.transformGroup = transformGroup;
		reset = true;
	}

	public void wakeup(float weight) {

		Matrix4d transMatrix = new Matrix4d();
		Transform3D t3d = new Transform3D();
		transformGroup.getTransform(t3d);
		t3d.get(transMatrix);
		// Sets rather than adds, so depth depends only on the latest weight; weight -5 puts z at
		// -1.0.
		transMatrix.m23 = weight * 0.2;

		t3d.set(transMatrix);
		transformGroup.setTransform(t3d);
	}
}

/*
 * Rotates the contents of a TransformGroup in small steps driven by a Wheel widget: a horizontal
 * wheel turns about the y axis, any other about the x axis. Rotation happens only through direct
 * calls to wakeup; initialize sets no wakeup condition and processStimulus only prints. Each call
 * rotates about the origin while keeping the group's current translation.
 */
package sv.viewer.builtin;

import java.util.Enumeration;

import javax.media.j3d.Behavior;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

import sv.gui.Wheel;

public class WheelBehavior extends Behavior {
	TransformGroup transformGroup = null;

	int x ,y;
	int x_last, y_last;

	double x_angle ,y_angle;
	double x_factor ,y_factor;

	Transform3D transformX;
	Transform3D transformY;

	boolean reset = false;
	boolean debug = true;

	public WheelBehavior(TransformGroup transformGroup) {
		this.transformGroup = transformGroup;
		transformX = new Transform3D();
		transformY = new Transform3D();
		reset = true;
	}

	public void initialize() {

		y = 0;
		x = 0;

		y_last = 0;
		x_last = 0;

		x_angle = 0.0;
		y_angle = 0.0;

		// Radians per wheel step; 10 steps turn by 0.3 rad.
		x_factor = .03;
		y_factor = .03;
	}

	public void processStimulus(Enumeration criteria) {
		System.out.println("processStimulus");
	}

	public void setTransformGroup(TransformGroup transformGroup) {
		this.transformGroup = transformGroup;
		transformX = new Transform3D();
		transformY = new Transform3D();
		reset = true;
	}

	public void wakeup(Wheel wheel, int steps) {

		// rotate about the y axis, otherwise about the x axis
		if(wheel.getOrientation() == Wheel.HORIZONTAL) {
			y = y_last + steps;
			// The angle covers only this call's steps; the accumulated rotation lives in the
			// group's transform.
			y_angle =  steps  * y_factor;

			transformY.rotY(y_angle);
			Transform3D transform = new Transform3D();

			transformGroup.getTransform(transform);

			Matrix4d moveMatrix = new Matrix4d();

			// Saving the translation, zeroing it and premultiplying makes the object spin in place
			// rather than swing around the parent origin; the saved offset is put back afterwards.
			transform.get(moveMatrix);
			transform.setTranslation(new Vector3d(0.0,0.0,0.0));
			transform.mul(transformY,transform);

			transform.setTranslation(new Vector3d(moveMatrix.m03,
					moveMatrix.m13,
					moveMatrix.m23));

			transformGroup.setTransform(transform);

			y_last = y;
		} else {
			x = x_last + steps;
			x_angle =  steps  * x_factor;

			transformX.rotX(x_angle);
			Transform3D transform = new Transform3D();
			transformGroup.getTransform(transform);

			Matrix4d moveMatrix = new Matrix4d();
			transform.get(moveMatrix);

			transform.setTranslation(new Vector3d(0.0,0.0,0.0));
			transform.mul(transformX, transform);

			transform.setTranslation(new Vector3d(moveMatrix.m03,
					moveMatrix.m13,
					moveMatrix.m23));

			transformGroup.setTransform(transform);
			x_last = x;
		}
	}
}

/*
 * Hosts a Java 3D canvas in a Swing panel and swaps parts of the scene graph built by a
 * DisplayImpl. The constructor gets the scene from the DisplayImpl before attaching it to a
 * SimpleUniverse. The two change methods then replace children at fixed positions, so they depend
 * on the scene's layout.
 */
package sv.viewer.builtin;

import com.sun.j3d.utils.universe.SimpleUniverse;
import javax.swing.JPanel;

import java.awt.BorderLayout;

import javax.media.j3d.Background;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

/******************************************************************************
 description: DisplayPanel creates the Java3D scene graph and updates its
   background and display option
 ******************************************************************************/

public class DisplayPanel extends JPanel{
  BranchGroup scene;

  public DisplayPanel(DisplayImpl d){
    this.setLayout(new BorderLayout());

    Canvas3D c = new Canvas3D(SimpleUniverse.getPreferredConfiguration());
    this.add("Center", c);

    scene = d.createSceneGraph(c);

    SimpleUniverse u = new SimpleUniverse(c);
    u.getViewingPlatform().setNominalViewingTransform();
    u.addBranchGraph(scene);
  }


  public void changeBGColor(Color3f bgcolor){
    BoundingSphere bounds =
        new BoundingSphere(new Point3d(0.0, 0.0, 0.0), 100.0);
    Background bg = new Background(bgcolor);
    bg.setApplicationBounds(bounds);
    BranchGroup bgsg = new BranchGroup();
    bgsg.setCapability(BranchGroup.ALLOW_DETACH);
    bgsg.addChild(bg);

    // Assumes child 1 of the scene is the background group; ALLOW_DETACH on the new group lets a
    // later call replace it again.
    scene.setChild(bgsg, 1);
  }

  public void changeDisplayOption(BranchGroup b){
    // Child 4 must be a TransformGroup whose first child is the current display geometry.
    TransformGroup tg = (TransformGroup) scene.getChild(4);
    tg.removeChild(0);
    tg.insertChild(b, 0);
  }

}

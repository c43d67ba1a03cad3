package sv.viewer.builtin;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;

/******************************************************************************
 description: creates the scene graph for a display canvas
 ******************************************************************************/

public interface DisplayImpl{
  /**
   * The returned group must have the children DisplayPanel replaces at positions 1 and 4.
   */
  public BranchGroup createSceneGraph(Canvas3D c);
}

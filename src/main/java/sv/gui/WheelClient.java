/*
 * Callback receiving a Wheel's signed drag deltas and reset clicks.
 */
package sv.gui;

public interface WheelClient
{
    public void onWheelMotion(Wheel w, int micro_motion);
    public void onWheelReset(Wheel w);
};

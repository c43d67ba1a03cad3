/*
 * Stores one time step as either a float or a string; each constructor sets only one.
 */
package sv.data;

public class TimeValue {
  private float absolute;
  private String strtime;

  public TimeValue(float tval) {
    absolute = tval;
  }

  public TimeValue(String strtime) {
    this.strtime = strtime;
  }

  public float getAbsTime() {
    return absolute;
  }

  public String getStrTime() {
    return strtime;
  }
}

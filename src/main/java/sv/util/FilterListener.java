/*
 * Bound to one menu entry, each listener forwards any action to the frame together with that
 * entry's FilterMenuInfo.
 */
package sv.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import sv.viewer.GFrame;

public class FilterListener implements ActionListener {

    GFrame gframe;
    FilterMenuInfo info;


    public FilterListener(GFrame gf, FilterMenuInfo mi) {
        gframe = gf;
        info = mi;
    }



    public void actionPerformed(ActionEvent e) {
        gframe.doFilterAction(info);
    }


}

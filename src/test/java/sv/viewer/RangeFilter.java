package sv.viewer;

import sv.data.DataSet;
import sv.util.Filter;

/** A filter of two arguments (none of the shipped filters takes two): names its result by them. */
public class RangeFilter extends Filter {
	public RangeFilter() { super(1, 2); }

	public Object performFilter() {
		DataSet ds = ((DataSet) sources.firstElement()).getClone();
		ds.setDataName("range " + args[0] + " " + args[1]);
		return ds;
	}
}

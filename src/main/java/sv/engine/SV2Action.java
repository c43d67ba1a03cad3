package sv.engine;

/**
 *  The identifier of 3D data view/edit action
 */
public class SV2Action  {

	/**
	 *  Frame close
	 */
	static public final int CLOSE = 101;

	/**
	 *  Execution of an animation
	 */
	static public final int ANIMATE = 102;

	/**
	 *  Interruption of an animation
	 */
	static public final int STOP = 103;

	/**
	 *  Moving the time index step. Forward
	 */
	static public final int NEXT = 104;

	/**
	 *  Moving the time index step. Backward
	 */
	static public final int PREVIOUS = 105;

	/**
	 *  Change of an isosurface value
	 */
	static public final int ISOVALUE_CHANGE = 106;

	/**
	 *  Change of a volume/slice value (cutting plane)
	 */
	static public final int VOLVALUE_CHANGE = 107;

	/**
	 *  Request for the bulk volume images
	 */
	static public final int VOLBULK_REQUEST = 108;
	static public final int DISPLAY_TIME = 109;
	static public final int GLOBALMINMAX = 110;

	/**
	 *  Modification on the colormap
	 */
	static public final int COLORMAP_CHANGE = 111;

	/**
	 *  Modification on the background color
	 */
	static public final int BACKGROUND_COLOR = 112;

	/**
	 *  Modification on the foreground color
	 */
	static public final int FOREGROUND_COLOR = 113;

	/**
	 *  Connecting points in a plot chart
	 */
	static public final int CONNECT_POINT = 121;

	/**
	 *  Displaying tickmarks in plot chart
	 */
	static public final int TICKMARKS = 122;

	/**
	 *  Displaying labels in plot chart
	 */
	static public final int DISPLAY_LABEL = 123;

	/**
	 *  Displaying legend in plot chart
	 */
	static public final int DISPLAY_LEGEND = 124;

	/**
	 *  Displaying baseline in plot chart
	 */
	static public final int DISPLAY_BASELINE = 125;

	/**
	 *  Modification on the displayed legend
	 */
	static public final int LEGEND_CHANGE = 126;

	/**
	 *  Modification on the displayed label
	 */
	static public final int LABEL_CHANGE = 127;

	/**
	 *  The spectrum of a single colormap interpolated with a various interval.
	 */
	static public final int COLORMODE_CHANGE = 128;

	/**
	 *  Transparent/Filling/WireFrame
	 */
	static public final int PLOTMODE_CHANGE = 141;

	/**
	 *  Boundingbox in the 3D views (either with/ without)
	 */
	static public final int BOUNDINGBOX = 142;

	/**
	 *  The material of the isosurface
	 */
	static public final int MATERIAL_CHANGE = 143;

	/**
	 *  Contour Plot map
	 */
	static public final int CONTOUR = 161;
	static public final int XGRID_VIEW = 181;
	static public final int YGRID_VIEW = 182;
	static public final int ZGRID_VIEW = 183;

	/**
	 *  Switch between the adaptive/grid sampling
	 */
	static public final int GRIDUPDATE = 184;

	static public final int DOWNSIZE = 185;
	static public final int SMOOTHE = 186;
	static public final int DOWNSIZE_SMOOTHE = 187;
	static public final int VOLUME_RAY_COLOR = 188;

	/**
	 *  Viewing all the data set in the file in thumbnail images.
	 */
	static public final int LARGE_ICON_VIEW = 201;

	/**
	 *  Viewing the summary of the data sets in the file.
	 */
	static public final int SMALL_ICON_VIEW = 202;

	/**
	 *  Viewing the all the data set  in the file, detail information.
	 */
	static public final int DETAIL_VIEW = 203;

	/**
	 *  Cut the edit region.
	 */
	static public final int CUT = 204;

	/**
	 *  Copying the focus on viewer.
	 */
	static public final int COPY = 205;

	/**
	 *  Paste the copied region.
	 */
	static public final int PASTE = 206;

	/**
	 *  Delete the focused region.
	 */
	static public final int DELETE = 207;

	/**
	 *  Applying the focused region
	 */
	static public final int VISUALIZE = 208;

	/**
	 *  Applying the all region
	 */
	static public final int VIEWIT = 209;
}

/*
 * Keeps the client's list of open viewer frames and sends control messages, clipboard operations
 * and filter results to the frame whose numeric id matches a data brief's viewer id. doDataWork
 * parses a semicolon-separated message and calls the per-frame actions, clipboard handling or
 * deletion. register picks a viewer by the brief's rank, stores it in frameVector and assigns its
 * id, which the later lookups compare against. generalFilterWork runs a filter class loaded from
 * received bytes. mergeAction runs the filter stored by an earlier startMerge, so startMerge must
 * be called before mergeAction.
 */
package sv.viewer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import sv.config.ClientConfig;
import sv.config.Configs;
import sv.data.DataSet;
import sv.data.DataSetBrief;
import sv.data.TimeData;
import sv.data.TimeData1D;
import sv.engine.SV2Action;
import sv.engine.SV2Engine;
import sv.util.Filter;
import sv.util.FilterClassLoader;
import sv.util.FilterMenuHandler;
import sv.viewer.builtin.GFCon;
import sv.viewer.builtin.GFPoint;
import sv.viewer.builtin.GFrame1D;
import sv.viewer.builtin.GFrame2D;
import sv.viewer.builtin.GFrame3D;
import sv.viewer.builtin.GFrameVol;

/** Viewer manager on client-side 
*/
public class ViewManager {
	/** vector for frames */
	private Vector frameVector;
	/**
	 * Static, so it is shared by every ViewManager; each constructor overwrites it with its own
	 * engine.
	 */
	static SV2Engine engine; 
	/** configuration */
	private ClientConfig config;
	/** viewer option */
	private int viewer_opt;
	/** filter menu */
	private FilterMenuHandler filterMenu;
	/** cut&paste clip board */
	private DataSetBrief clipboard = null;
	/** merging binary operator handling */
	private MergeHandle mergeHandle = null;

	/** Constructor */
	public ViewManager(SV2Engine engine, int opt, String configFile) {
		// Assigns the static field, so every other ViewManager instance now sees this engine as
		// well.
		this.engine = engine;
		viewer_opt = opt;
		frameVector = new Vector();
		config = new ClientConfig(engine, configFile);
		// Must follow the ClientConfig construction, because the menu file path is read from that
		// config.
		filterMenu = new FilterMenuHandler(config.getMenuFile());
	}
	
	/** animate the data 
	@param viewerID */
	public void animateAction(long viewerID) {
		// Viewer ids of zero or less mean no viewer is open, since the register methods return -1
		// when no frame is made; only the first frame with a matching id is animated.
		if (viewerID > 0) {
			for (int i = 0; i < frameVector.size(); i++) {
				GFrame frame = (GFrame) frameVector.elementAt(i);
				if (frame.getID() == viewerID) {
					frame.doAnimate();
					return;
				}
			}
		}
	}
	
	/** delete DataSet 
	@param brief DataSetBrief*/
	public void deleteDataSet(DataSetBrief brief) {
		// A null brief is ignored, so the icon display is left untouched.
		if (brief == null) return;

		long viewerID = brief.getViewerID(); 
		if (viewerID > 0) {
			GFrame frame = null; 
			for (int i = 0; i < frameVector.size(); i++) {
				frame = (GFrame) frameVector.elementAt(i);
				if (frame.getID() == viewerID) {
					// Removing while iterating is safe here only because the loop breaks right
					// after the removal.
					frameVector.removeElement(frame);
					frame.closeFrame();
					frame = null;
					break;
				}
			}
		}
		// The icon is removed even when no viewer was open for this brief.
		engine.getGUI().iconDisplay.deleteDataIcon(brief);
		brief.setClear();
		// Only clears the local parameter; the caller's reference is unaffected.
		brief = null;
	}
	
	/** data action handling defined in protocol class
	@param data control code*/
	public void doDataWork(byte[] data) {
		// The bytes are decoded with the platform default charset and split on ';'; for example
		// "X;12345" yields action code X and data id 12345, and STOP also expects a third token
		// holding the mode. A missing token throws NoSuchElementException, and a non-numeric one
		// throws NumberFormatException.
		StringTokenizer token = new StringTokenizer(new String(data), ";");
		int actionID = Integer.parseInt(token.nextToken());
		DataSetBrief brief = engine.getGUI().iconDisplay.getDataSetBrief(
								Long.parseLong(token.nextToken()));

		switch (actionID) {
			case SV2Action.ANIMATE:
				animateAction(brief.getViewerID());
			break;
			case SV2Action.PREVIOUS:
				previousAction(brief.getViewerID());
			break;
			case SV2Action.STOP:
				int mode = Integer.parseInt(token.nextToken());
				stopAction(brief.getViewerID(), mode);
			break;
			case SV2Action.NEXT:
				nextAction(brief.getViewerID());
			break;
			case SV2Action.COPY:
				setClipboard(brief);
				// Runs only after the clipboard copy has been made.
				engine.getGUI().updateMIs(3, true);
			break;
			case SV2Action.CUT:
				// The copy must be taken before deleteDataSet runs, because deletion calls
				// setClear on the brief whose data sets are being copied.
				setClipboard(brief);
				deleteDataSet(brief);
				engine.getGUI().updateMIs(3, true);
			break;
			case SV2Action.PASTE:
				pasteAction(brief);
			break;
			case SV2Action.DELETE:
			// DELETE and CLOSE are handled the same way: the viewer is closed and the data icon is
			// removed.
			case SV2Action.CLOSE:
				deleteDataSet(brief);
			break;
			default:
				// Any other action code is passed, still as raw bytes, to the brief's open frame,
				// which parses the rest itself.
				GFrame frame = isExist(brief.getViewerID()); 
				if (frame != null) { 
					frame.doActionEventWork(data);
				} else { 
					System.err.println("Event action error.");
				}
		}
	}
	
	/** general type of filter work upper 
	@param dataID source data id
	*/
	public void generalFilterWork(
		long dataID, long merging_id,
		String className, String args, byte[] classByte,
		boolean overlay, boolean discardSRC,
		long newID, long vID)
	{
		System.out.println("Client filter action: "+className);
		DataSetBrief newBrief = null;
	
		// An empty byte array stops the work before any class is defined.
		if (classByte.length < 1) {
			System.out.println("Client filter action error(null).");
			return;
		}
	
		try {
			// Defines the filter class from the received bytecode rather than from the class path;
			// the true flag asks the loader to resolve it.
			FilterClassLoader loader = new FilterClassLoader(classByte);
			Class newCls = loader.loadClass(className, true);
			if (newCls == null) {
				System.out.println("Client filter action error(Format).");
				return;
			}

			// Needs an accessible no-argument constructor. A failure here, or a class that is not
			// a Filter, reaches the outer catch and is reported as a Conversion error.
			Filter filter = (Filter) newCls.newInstance();
		
			// normal
			if (filter.getStyle() == Filter.NORMAL) {
				// NORMAL filters run once for each data set in the source brief, with the same
				// arguments every time.
				DataSetBrief brief = engine.getGUI().iconDisplay.
						getDataSetBrief(dataID);
				DataSet[] ds = brief.getDataSet();
				int nop = filter.getNoOfArgs();
		
				for (int i = 0; i < ds.length; i++) {
					DataSet dataset = ds[i];
					// Clears the filter before each data set, so assignments from the previous
					// pass are not carried over.
					filter.clear();
	
					if (nop == 1) {
						float value = 0;
						try {
							// With one argument the whole string is parsed as a float, e.g. "2.5"
							// gives 2.5.
							value = (Float.valueOf(args)).floatValue();
						} catch (Exception e) {
							System.out.println("Client filter action error(Input)."); 
							return;
						}
						filter.assignDataSet(dataset);
						filter.assignArgs(value);
	
					} else if (nop == 2) {
						float value_l = 0;
						float value_u = 0;
						// With two arguments the first '-' splits lower and upper bounds:
						// "1.0-5.0" gives 1.0 and 5.0. "-1-5" gives mark 0, an empty lower part
						// and a Usage error.
						int mark = args.indexOf("-");
						if (mark < 0) {
							System.out.println("Client filter action error(Usage).");
							return;
						}
						try {
							value_l = (Float.valueOf(args.substring(0, mark).trim())).floatValue();
							value_u = (Float.valueOf(args.substring(mark+1).trim())).floatValue();
						} catch (Exception e) {
							System.out.println("Client filter action error(Usage)."); 
							return;
						}
	
						// Equal bounds are accepted; only an upper bound below the lower one is
						// rejected.
						if (value_u < value_l) { 
							System.out.println("Client filter action error(Range)."); 
							return;
						}
						filter.assignDataSet(dataset);
						filter.assignArgs(value_l, value_u);			
					} else {
						filter.assignDataSet(dataset);
					}
	
					DataSet newDS = null;
					try {
						// An exception here ends the whole loop. Results from earlier data sets
						// stay in the source brief in overlay mode, but a partly built newBrief is
						// never registered.
						newDS = (DataSet) filter.performFilter();
					} catch (Exception e) {
						System.out.println("Client filter action error(Code).");
						return;
					}

					if (newDS == null) {
						System.out.println("Client filter action error(null result)."); 
						return;
					} 
			
					// make new or add to array
					if (!overlay) {
						if (newBrief == null) {
							newBrief = new DataSetBrief(newDS.getDataName(),
								newDS.getNoOfTimes(),
								filter.getOutDimension(),
								newDS.getDataSize());
						}
						newBrief.addDataSet(newDS);
					} else {
						brief.addDataSet(newDS);
						if (brief.getViewerID() > 0) {
							long viewerID = brief.getViewerID();
							GFrame frame = null; 
							for (int j = 0; j < frameVector.size(); j++) {
								frame = (GFrame) frameVector.elementAt(j);
								if (frame.getID() == viewerID) {
									frame.notifyRepaint();
									break;
								}
							}
						}
					}
				}
				// make new DataSetBrief
				if (newBrief != null) {
					// The new brief takes the ids supplied by the caller. register is given vID,
					// so when vID is above zero the frame id equals the brief's viewer id set just
					// after.
					newBrief.setID(newID);
					newBrief.updateInfo();
					engine.receivedBriefInfo(newBrief);
					register(newBrief, vID, null);
					newBrief.setViewerID(vID);
				}
	
				// The source is deleted only after the new brief has been registered.
				if (discardSRC) {
					deleteDataSet(brief);
				}
			} 
			// binary merging
			else if (filter.getStyle() == Filter.MULTIPLE) { 
				// Binary merge: dataID names the first operand and merging_id the second.
				DataSetBrief brief1 = engine.getGUI().iconDisplay.
						getDataSetBrief(dataID);
				DataSetBrief brief2 = engine.getGUI().iconDisplay.
						getDataSetBrief(merging_id);
				DataSet[] ds1 = brief1.getDataSet();
				DataSet[] ds2 = brief2.getDataSet();
				// Each operand must hold exactly one data set.
				if (ds1.length != 1 || ds2.length != 1) {
					System.out.println("Multi-data merging does not support yet.");
					return;
				}
				int nop = filter.getNoOfArgs();
				filter.clear();
				if (nop >= 1) {
					System.out.println("Merging with arguments does not support yet.");
				} else {
					// The operands are assigned in order: the source first, then the merging data.
					filter.assignDataSet(ds1[0]);
					filter.assignDataSet(ds2[0]);
				}
	
				DataSet newDS = null;
				try {
					newDS = (DataSet) filter.performFilter();
				} catch (Exception e) {
					System.out.println("Client filter action error(Code).");
					return;
				}

				if (newDS == null) {
					System.out.println("Client filter action error(null result).");
					return;
				}
	
				if (!overlay) {
					if (newBrief == null) {
						newBrief = new DataSetBrief(newDS.getDataName(),
							newDS.getNoOfTimes(),
							filter.getOutDimension(),
							newDS.getDataSize());
					}
					newBrief.addDataSet(newDS);
				} else {
					brief1.addDataSet(newDS);
					if (brief1.getViewerID() > 0) {
						long viewerID = brief1.getViewerID();
						GFrame frame = null; 
						for (int j = 0; j < frameVector.size(); j++) {
							frame = (GFrame) frameVector.elementAt(j);
							if (frame.getID() == viewerID) {
								frame.notifyRepaint();
								break;
							}
						}
					}
				}
				// make new DataSetBrief
				if (newBrief != null) {
					newBrief.setID(newID);
					newBrief.updateInfo();
					engine.receivedBriefInfo(newBrief);
					register(newBrief, vID, null);
					newBrief.setViewerID(vID);
				}
				// The discard flag is reported but not acted on for merges.
				if (discardSRC) {
					System.out.println("Discarding original data for merging does not support yet.");
				}
			}
		} catch (Exception e) { 
			System.out.println("Client filter action error(Conversion)."); 
			return;
		}
	}
	
	/** get clipboard data set brief 
	@return clip board data set brief
	*/
	public DataSetBrief getClipboard() { return clipboard; }
	
	/** get client configuration 
	@return ClientConfig 
	*/
	public ClientConfig getConfig() { return config; }

	/** get filter menu handler 
	@return FilterMenuHandler
	*/
	public FilterMenuHandler getFilterMenu() {	return filterMenu; }

	/** get viewer type 
	@return viewer type: 0-j3d
	*/
	public int getViewerOption() { return viewer_opt; }
	
	/** check whether the viewer is still opened
	@param viewerID  
	*/
	public GFrame isExist(long viewerID) {
		// Returns the first frame whose id matches, or null when no open frame has that id.
		Enumeration enu = frameVector.elements();
		while (enu.hasMoreElements()) {
			GFrame frame = (GFrame) enu.nextElement();
			if (frame.getID() == viewerID) {
				return frame;
			}
 		}
		return null;
	}
	
	/** merge action
	@param brief DataSetBrief
	*/
	public void mergeAction(DataSetBrief brief) {
		Filter filter = null;
		DataSetBrief newBrief = null;

		// mergeHandle is set only by startMerge, so a merge without a prior startMerge fails here.
		if (mergeHandle == null) {
			engine.getGUI().message("Merging failed...", true);
			return;
		}

		// check privacy of merging data
		if (brief.isPrivate() && !mergeHandle.target.isPrivate()) {
			engine.getGUI().message("Merging shared data and non-shared data is not allowed.", true);
			return;
		}
		if (mergeHandle.target.isPrivate() && !brief.isPrivate()) {
			engine.getGUI().message("Merging shared data and non-shared data is not allowed.", true);
			return;
		}

		filter = mergeHandle.filter;

		// send request data binary info.
		if (SV2Engine.sender.isCollabarable() && !brief.isPrivate() && !mergeHandle.target.isPrivate()) {
			System.out.println("Collaboration merging filter");
			String fileName = null;
			boolean find = false; 
			byte[] dataBuffer = null;
	
			try {
				// locate the filter class file on the class path
				Properties props = System.getProperties();
				String fileSep = props.getProperty("file.separator");
		    String cpath = props.getProperty("java.class.path");
				String sep = props.getProperty("path.separator");
		    StringTokenizer tokens = new StringTokenizer(cpath, sep);
				// Turns the class name into a relative class-file path: "a.b.MyFilter" gives
				// packagePath "a/b/" (using the platform separator), fileName "MyFilter" and
				// classFile "a/b/MyFilter.class".
				String fullPath = filter.getClass().getName(); 
				StringTokenizer tokenp = new StringTokenizer(fullPath, ".");

				String packagePath = "";
				int pathNo = tokenp.countTokens();
				for (int i= 0 ; i<pathNo -1; i++) {
					packagePath += tokenp.nextToken() + fileSep ;
				}
	    	// fileName keeps only the simple class name, and that name is what gets sent to the
	    	// server.
	    	fileName = tokenp.nextToken();
				String classFile = packagePath + fileName  + ".class" ; 
		
			 String entry = null;
			 int nop = tokens.countTokens();
			 for(int i=0; i<nop; i++){
				entry = tokens.nextToken();
				// Only class-path entries without ".jar" after their first character are searched
				// as directories.
				if(entry.indexOf(".jar") > 0) continue;
				File file = new File(entry, classFile);
				if (file!=null && file.exists()) {
					find = true;
	  			DataInputStream dis = new DataInputStream (new FileInputStream (file));
	  			try {
	  			// available() is used as the file length, and readFully then fills exactly that
	  			// many bytes.
	  			int byteSize = dis.available();
	  			dataBuffer = new byte[byteSize];
	  			dis.readFully(dataBuffer, 0, byteSize);
	  			} finally { dis.close(); }
					break;
				} 
			}
		 } catch (Exception e) {
		 	// Any error while searching or reading is treated the same as the file not being
		 	// found.
		 	find = false;
		 }
	
		 if (!find) {
			engine.getGUI().message("Can't find the filter codes.", true);
			return;
		 }
	
		// broadcast filter action
		try {
			// The stored target is sent as the source id and the clicked brief as the merging id;
			// the argument string is empty.
			SV2Engine.sender.serverFilterAction(mergeHandle.target.getID(), 
						fileName, dataBuffer, 
						"", brief.getID(),
						String.valueOf(mergeHandle.overlay),
						String.valueOf(mergeHandle.discard));	
		} catch (Exception e) {
			engine.getGUI().message("Filter broadcasting error.", true);
			return;
		}

		} else {
			System.out.println("Non-collaboration merging filter");
			// Local merge: the stored target is the first operand and the clicked brief the
			// second, as in generalFilterWork's MULTIPLE branch.
			DataSet[] ds1 = mergeHandle.target.getDataSet();
			DataSet[] ds2 = brief.getDataSet();
			if (ds1.length != 1 || ds2.length != 1) {
				System.out.println("Multi-data merging does not support yet.");
				return;
			}
			int nop = filter.getNoOfArgs();
			filter.clear();
			if (nop >= 1) {
				System.out.println("Merging with arguments does not support yet.");
			} else {
				filter.assignDataSet(ds1[0]);
				filter.assignDataSet(ds2[0]);
			}
	
			DataSet newDS = null;
			try {
				newDS = (DataSet) filter.performFilter();
			} catch (Exception e) {
				engine.getGUI().message("Filter can't perform. Check filter codes.", true);
				return;
			}
	
			if (newDS == null) {
				engine.getGUI().message("Filter can't perform. Check filter codes.", true);
				return;
			}
	
			// With overlay the result joins the target brief, and the target's open viewer, if
			// any, is repainted; otherwise a new brief is built from the result.
			if (mergeHandle.overlay) {
				mergeHandle.target.addDataSet(newDS);
				if (mergeHandle.target.getViewerID() > 0) {
							long viewerID = mergeHandle.target.getViewerID();
							GFrame frame = null; 
							for (int i = 0; i < frameVector.size(); i++) {
								frame = (GFrame) frameVector.elementAt(i);
								if (frame.getID() == viewerID) {
									frame.notifyRepaint();
									break;
								}
							}
					}
			} else {
				if (newBrief == null) {
					newBrief = new DataSetBrief(newDS.getDataName(),
						newDS.getNoOfTimes(),
						filter.getOutDimension(),
						newDS.getDataSize());
				}
				newBrief.addDataSet(newDS);
			}
	
			// make new DataSetBrief
			if (newBrief != null) {
				// A local merge result gets a time-based id, is marked private, and is registered
				// with -1, so its frame also gets a time-based id.
				newBrief.setID(System.currentTimeMillis());
				newBrief.updateInfo();
				newBrief.setPrivate(true);
				engine.receivedBriefInfo(newBrief);
				// Registered through the engine's static vmanager, and the returned frame id
				// becomes the brief's viewer id.
				long vID = SV2Engine.vmanager.register(newBrief, -1, null);
				newBrief.setViewerID(vID);
			}
	
			// mergeHandle is not cleared afterwards, so a later mergeAction reuses the same
			// filter, target and flags.
			if (mergeHandle.discard) {
				System.out.println("Discarding original data for merging does not support yet.");
			}
		}
	}

	/** next action
	@param viewerID  
	*/
	public void nextAction(long viewerID) {
		if (viewerID > 0) {
			for (int i = 0; i < frameVector.size(); i++) {
				GFrame frame = (GFrame) frameVector.elementAt(i);
				if (frame.getID() == viewerID) {
					// Always passes true to doNext.
					frame.doNext(true);
					return;
				}
			}
		}
	}

	/** paste action
	@param brief DataSetBrief
	*/
	public void pasteAction(DataSetBrief brief) {
		// Requires a clipboard set by COPY or CUT; a clipboard with no viewer is not pasted into a
		// brief that has an open viewer.
		if (clipboard.getViewerID() < 0 && brief.getViewerID() > 0) {
			return;
		}

		// The clipboard's cloned data sets are appended to the target brief.
		DataSet[] ds = clipboard.getDataSet();
		if (ds != null) {
			for (int i = 0; i < ds.length; i++) {
				brief.addDataSet(ds[i]);
			}
		}
		// Refreshes the brief's summary after the new data sets have been added.
		brief.updateInfo();

		// call repaint
		if (brief.getViewerID() > 0) {
				long id = brief.getViewerID();
				GFrame frame = null; 
				for (int i = 0; i < frameVector.size(); i++) {
					frame = (GFrame) frameVector.elementAt(i);
					if (frame.getID() == id) {
						frame.notifyRepaint();
						break;
					}
				}
		}
		// clear clip board 
		clipboard.setClear();
		clipboard = null;
	}

	/** previous action
	@param viewerID  
	*/
	public void previousAction(long viewerID) {
		if (viewerID > 0) {
			for (int i = 0; i < frameVector.size(); i++) {
				GFrame frame = (GFrame) frameVector.elementAt(i);
				if (frame.getID() == viewerID) {
					frame.doPrevious();
					return;
				}
			}
		}
	}
	
	/** register DataSet
	@param brief DataSetBrief
	@param id Viewer registration sevrice id
	@param design Config  
	@return id of viewer service registration 
	*/
	public long register(DataSetBrief brief, long id, Configs design) {
		long viewerID = -1;
	
		// Any rank other than 1D, 2D or 3D opens no viewer and returns -1.
		switch(brief.getRank()) {
			case TimeData.ONED:
				viewerID = register_1d(brief, id, design);
				break;
			case TimeData.TWOD:
				viewerID = register_2d(brief, id, design);
				break;
			case TimeData.THREED:
				viewerID = register_3d(brief, id, design);
				break;
			default:
				System.out.println("Unknown type of data set");
		}
		return viewerID;
	}

	/** register volume DataSet
	@param brief DataSetBrief
	@param file Slice1D file  
	@param imageBuf image buffer  
	@param range value range 
	@return id of viewer service registration 
	*/
	public long register(DataSetBrief brief, File file, 
				byte imageBuf[], double range[], long id) 
	{
		// The volume viewer always uses the 3D configuration and is sized by pack rather than a
		// fixed 400x400.
		if (viewer_opt == SV2Engine.VIEWER_BUILTIN) {
			GFrameVol frame = new GFrameVol(
				brief, file, imageBuf, range,
				config.getConfig3D());	
			frameVector.addElement(frame);
			if (id > 0) {
				frame.setID(id); 
			} else {
				frame.setID(System.currentTimeMillis()); 
			}
			frame.pack();
			frame.show();
			return frame.getID();

		} else {
			System.out.println("Visualization other than Java3D is not supported yet."); 
			return -1;
		}
	}
	
	/** register 1d DataSet
	@param brief DataSetBrief
	@param id Viewer registration sevrice id
	@param design Config  
	@return id of viewer service registration 
	*/
	private long register_1d(DataSetBrief brief, long id, Configs design) {
		if (viewer_opt == SV2Engine.VIEWER_BUILTIN) {
			// A null design falls back to the client's default 1D configuration.
			if (design == null) {
				design = config.getConfig1D();
			}

			// The viewer class is chosen from the data type of the first time step of the first
			// data set: POINT or CONNECTIVITY.
			TimeData1D td = (TimeData1D) brief.getDataSet()[0].getTimeData(0);
			int frame_type = td.getDataType();
			GFrame1D frame = null;

			if (frame_type == TimeData1D.POINT) {
				frame = new GFPoint(brief, design);
			} else if (frame_type == TimeData1D.CONNECTIVITY) {
				frame = new GFCon(brief, design);
			}

			frameVector.addElement(frame);
			// A positive id is kept as the frame id; any other value, e.g. -1, is replaced by the
			// current time in milliseconds. The chosen id is returned for use as the brief's
			// viewer id.
			if (id > 0) { 
				frame.setID(id); 
			} else {
				frame.setID(System.currentTimeMillis()); 
			}
			frame.setSize(400, 400);
			frame.show();
			return frame.getID();

		} else {
			System.out.println("Visualization other than Java3D is not supported yet."); 
			return -1;
		}
	}

	/** register 2d DataSet
	@param brief DataSetBrief
	@param id Viewer registration sevrice id
	@param design Config  
	@return id of viewer service registration 
	*/
	private long register_2d(DataSetBrief brief, long id, Configs design) {
		if (viewer_opt == SV2Engine.VIEWER_BUILTIN) {
			if (design == null) {
				// A null design falls back to the client's default 2D configuration.
				design = config.getConfig2D();
			}
			GFrame2D frame = new GFrame2D(brief, design);
			frameVector.addElement(frame);
			if (id > 0) { 
				frame.setID(id); 
			} else {
				frame.setID(System.currentTimeMillis()); 
			}
			frame.setSize(400, 400);
			frame.show();
			return frame.getID();

		} else {
			System.out.println("Visualization other than Java3D is not supported yet."); 
			return -1;
		}
	}
	
	/** register 3d DataSet
	@param brief DataSetBrief
	@param id Viewer registration sevrice id
	@param design Config  
	@return id of viewer service registration 
	*/
	private long register_3d(DataSetBrief brief, long id, Configs design) {
		if (viewer_opt == SV2Engine.VIEWER_BUILTIN) {
			if (design == null) {
				// A null design falls back to the client's default 3D configuration.
				design = config.getConfig3D();
			}
	
			GFrame3D frame = new GFrame3D(brief, design);	
			frameVector.addElement(frame);
			if (id > 0) { 
				frame.setID(id); 
			} else {
				frame.setID(System.currentTimeMillis()); 
			}
			frame.setSize(400, 400);
			frame.show();
			return frame.getID();

		} else {
			System.out.println("Visualization other than Java3D is not supported yet."); 
			return -1;
		}
	}

	/** set clip board data 
	@param brief DataSetBrief
	*/
	public void setClipboard(DataSetBrief brief) {
		// Copies the brief's header fields. The ids and private flag are kept so that pasteAction
		// can compare viewer ids.
		clipboard = new DataSetBrief(
			brief.getDataName(), brief.getNoOfTime(),
			brief.getRank(), brief.getDataSize());	
		clipboard.setID(brief.getID());
		clipboard.setViewerID(brief.getViewerID());
		clipboard.setPrivate(brief.isPrivate());
		// clone DataSet to TimeData -> data
		DataSet[] ds = brief.getDataSet();
		if (ds != null) {
			for (int i = 0; i < ds.length; i++) {
				// Stores getClone() of each data set instead of the originals, so later changes or
				// clearing of the source brief do not reach the clipboard.
				clipboard.addDataSet(ds[i].getClone());
			}
		}
	}
	
	/** start filtering merging... 
	@param filter Filter
	@param target DataSetBrief target
	@param overlay  
	@param discard 
	*/
	public void startMerge(Filter filter, DataSetBrief target, boolean overlay, boolean discard) {
			// Replaces any pending merge; the next mergeAction uses these settings.
			mergeHandle = new MergeHandle(filter, target, overlay, discard);
	}

	/** stop action
	@param viewerID
	*/
	public void stopAction(long viewerID, int mode) {
		if (viewerID > 0) {
			GFrame frame = null; 
			for (int i = 0; i < frameVector.size(); i++) {
				frame = (GFrame) frameVector.elementAt(i);
				if (frame.getID() == viewerID) {
					// The mode parsed from the STOP message is passed through to the frame
					// unchanged.
					frame.doStop(mode);
					return;
				}
			}
		}
	}
	

	//--------------------------------
	// inner class for merge control
	//--------------------------------
	class MergeHandle {
			/**
			 * Holds the filter, target and flags between startMerge and mergeAction; mergeAction
			 * reads these fields directly.
			 */
			DataSetBrief target;
			Filter filter;
			boolean overlay = false;
			boolean discard = false;
	
			MergeHandle(Filter f, DataSetBrief t, boolean o, boolean d) {
				target = t;
				filter = f;
				overlay = o;
				discard = d;
			}
	}
}

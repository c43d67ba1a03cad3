/*
 * Reads a filter menu description file into one flat list of FilterMenuInfo entries and hands out
 * the entries for one data rank at a time. The constructor runs the parse once. Afterwards
 * get1DMenus, get2DMenus and get3DMenus each scan the same list and return, in file order, only
 * the entries whose rank matches. The tree shape is kept through ids: every menu and item draws a
 * number from one counter, and each entry stores the id of its enclosing menu, or -1 at top level.
 */
package sv.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import sv.data.TimeData;

public class FilterMenuHandler {

    /**
     * Filled only by parseMenuInfo; it holds all three ranks mixed, in reading order.
     */
    Vector menuVec;
    String filter_menu;




    /**
     * With a null name nothing is parsed, and every get...Menus call returns an empty vector; a
     * name that fails to open still runs the parse, which only prints errors.
     */
    public FilterMenuHandler(String filename_filter_menu) {
        filter_menu = null;
        menuVec = new Vector();

        if (filename_filter_menu != null) {
            filter_menu = filename_filter_menu;
            parseMenuInfo();
        }
    }




    /**
     * Builds a new vector per call, but it holds the shared FilterMenuInfo objects, so edits to an
     * entry also show up in menuVec.
     */
    public Vector get1DMenus() {
        Vector menus = new Vector();

        Enumeration en = menuVec.elements();

        while (en.hasMoreElements()) {
            FilterMenuInfo info =
                (FilterMenuInfo)en.nextElement();

            if (info.rank == TimeData.ONED)
                menus.addElement(info);
        }

        return menus;
    }



    /**
     * Same scan, keeping rank TWOD; menus and items come back together, each menu ahead of the
     * entries inside it.
     */
    public Vector get2DMenus() {
        Vector menus = new Vector();

        Enumeration en = menuVec.elements();

        while (en.hasMoreElements()) {
            FilterMenuInfo info =
                (FilterMenuInfo)en.nextElement();

            if (info.rank == TimeData.TWOD)
                menus.addElement(info);
        }

        return menus;
    }



    /**
     * Same scan once more, for THREED entries.
     */
    public Vector get3DMenus() {
        Vector menus = new Vector();

        Enumeration en = menuVec.elements();

        while (en.hasMoreElements()) {
            FilterMenuInfo info =
                (FilterMenuInfo)en.nextElement();

            if (info.rank == TimeData.THREED)
                menus.addElement(info);
        }

        return menus;
    }




    // Reads the menu file: one "begin ... end" section each for 1D, 2D and 3D filters.
    private void parseMenuInfo() {
        // Stays null if the file fails to open; each section's first readLine then throws, so an
        // unreadable file prints three errors and yields an empty menu.
        BufferedReader br = null;
        // Number of currently open menus. It is not reset between sections, so an unclosed menu in
        // the 1D part shifts the depth of every later 2D and 3D entry.
        int level = 0;
        // One counter for the whole file, shared by menus and items of all three ranks: the first
        // entry gets 1, and ids never repeat within one parse.
        int id = 0;
        // Ids of the latest menu opened at depth 0, 1 and 2; a new entry finds its parent here by
        // its own depth.
        int parenID0 = 0;
        int parenID1 = 0;
        int parenID2 = 0;

        // Declared outside the item loop, so an item that omits NAME, CLASS or PACKAGE keeps the
        // previous item's value, even one from an earlier section; before any is read the value is
        // null.
        String name = null;
        String className = null;
        String packageName = null;
        int rank = -1;

        try {
            // FileReader decodes with the platform default character set.
            br = new BufferedReader(new FileReader(filter_menu));
        } catch (Exception _e) {
            System.out.println("Can't find menu information file.");
        }


        //--- 1D filter.
        try {
            String line;

            // Skips to the first line that, lowercased, contains both begin and 1d anywhere, so
            // BEGIN 1D matches. At end of file readLine returns null and toLowerCase throws, which
            // ends the section with no entries. The reader is shared, so sections must come in the
            // order 1D, 2D, 3D; a header that appears too early is consumed while searching for an
            // earlier one.
            do {
                line = br.readLine().toLowerCase();
            } while (line.indexOf("begin") < 0 ||
                     line.indexOf("1d") < 0);

            for (;;) {
                // Trimming allows indentation; a file that ends before the closing end line throws
                // here, and entries already added stay in menuVec.
                String item = br.readLine().trim();

                // Only a line that is exactly end, in any case, closes the section; lines matching
                // no tag, such as blank ones, are skipped.
                if (item.equalsIgnoreCase("end"))
                    break;

                // The lowercased copy serves the tag tests, while the original keeps the name's
                // case.
                String itm = item.toLowerCase();

                // Tags are found case-insensitively anywhere in the line, but the name is cut at
                // fixed offset 6, the length of <menu>: <menu> Smoothing gives Smoothing. </menu>
                // does not contain <menu>, so the closing tag reaches the next test.
                if (itm.indexOf("<menu>") >= 0) {
                    String menuName = item.substring(6).trim();
                    id++;

                    // Records this menu as the latest at its depth and links it to the latest menu
                    // one level up; any menu at depth 2 or more is stored in parenID2 with
                    // parenID1 as parent.
                    if (level == 0) {
                        parenID0 = id;
                        menuVec.addElement(
                            new FilterMenuInfo(
                                menuName, level, id, -1, TimeData.ONED
                            )
                        );
                    } else if (level == 1) {
                        parenID1 = id;
                        menuVec.addElement(
                            new FilterMenuInfo(
                                menuName, level, id, parenID0, TimeData.ONED
                            )
                        );
                    } else {
                        parenID2 = id;
                        menuVec.addElement(
                            new FilterMenuInfo(
                                menuName, level, id, parenID1, TimeData.ONED
                            )
                        );
                    }

                    // Raised after the entry is added, so the menu keeps its own depth while lines
                    // inside it get one more.
                    level++;

                } else if (itm.indexOf("</menu>") >= 0) {
                    // An unmatched </menu> takes level below zero; a negative level then falls to
                    // the last branch of each depth test.
                    level--;

                } else if (itm.indexOf("<item>") >= 0) {
                    // Items draw from the same counter as menus but never update parenID0 to
                    // parenID2, so nothing nests under an item.
                    id++;
                    // Offset 6 is the length of <item>; the rest is split on commas, so no value
                    // can itself contain a comma.
                    String attributes = item.substring(6);
                    // Reset for every item, unlike name, class and package, so a missing SHORTKEY
                    // means -1.
                    int shortkey = -1;

                    StringTokenizer st1 = new StringTokenizer(
                        attributes, ","
                    );

                    while (st1.hasMoreTokens()) {
                        String token1 = st1.nextToken().trim();

                        // Keywords are matched case-sensitively anywhere in the token, tested in
                        // the order NAME, CLASS, PACKAGE, SHORTKEY; the first hit wins.
                        int index_e = token1.indexOf("=");

                        if (token1.indexOf("NAME") >= 0) {
                            // Drops the = with the character after it, plus the last character,
                            // which fits a quoted value with no spaces around =. For
                            // NAME="Smooth", index_e is 4, so the cut runs from 6 to 12 and yields
                            // Smooth.
                            name = token1.substring(
                                index_e+2,
                                token1.length()-1
                            );
                        } else if (token1.indexOf("CLASS") >= 0) {
                            className = token1.substring(
                                index_e+2,
                                token1.length()-1
                            );
                        } else if (token1.indexOf("PACKAGE") >= 0) {
                            packageName = token1.substring(
                                index_e+2,
                                token1.length()-1
                            );

                        } else if (token1.indexOf("SHORTKEY") >= 0) {
                            // The number is unquoted and read from just after =: SHORTKEY=83 gives
                            // 83. A bad number only prints a message and leaves -1.
                            try {
                                shortkey = Integer.valueOf(
                                    token1.substring(
                                        index_e+1,
                                        token1.length()
                                    )
                                );
                            } catch (NumberFormatException ne) {
                                System.out.println("Menu information: bad " + token1);
                            }
                        }
                    }

                    // Top-level items get parent -1 and shortkey -1 whatever the file says; deeper
                    // items take the latest menu one level up, and depth 3 or more uses parenID2.
                    if (level == 0) {
                        menuVec.addElement(
                            new FilterMenuInfo(
                                name, className, packageName,
                                -1, level, id, -1, TimeData.ONED
                            )
                        );

                    } else if (level == 1) {
                        menuVec.addElement(
                            new FilterMenuInfo(
                                name, className, packageName,
                                shortkey, level, id, parenID0, TimeData.ONED
                            )
                        );

                    } else if (level == 2) {
                        menuVec.addElement(
                            new FilterMenuInfo(
                                name, className, packageName,
                                shortkey, level, id, parenID1, TimeData.ONED
                            )
                        );

                    } else {
                        menuVec.addElement(
                            new FilterMenuInfo(
                                name, className, packageName,
                                shortkey, level, id, parenID2, TimeData.ONED
                            )
                        );
                    }
                }
            } // forever.


        } catch (Exception e) {
            // Any exception, such as a substring out of range on a short token, ends the 1D
            // section at that line; earlier entries are kept, and the 2D search continues from the
            // reader's current position.
            System.out.println("Menu information(1D) error.");
            e.printStackTrace();
        }




        //--- 2D filter.
        try {
            String line;

            // Resumes where the 1D part stopped; id and level carry on from their 1D values.
            do {
                line = br.readLine().toLowerCase();
            } while (line.indexOf("begin") < 0 ||
                     line.indexOf("2d") < 0);

            for (;;) {
                String item = br.readLine().trim();

                if (item.equalsIgnoreCase("end"))
                    break;

                String itm = item.toLowerCase();


                if (itm.indexOf("<menu>") >= 0) {      // <menu>  name;
                    String menuName = item.substring(6).trim();
                    id++;

                    // Same depth bookkeeping, tagged TWOD; until a 2D menu replaces them, parenID0
                    // to parenID2 still hold 1D ids, so an early nested 2D entry can point at a 1D
                    // menu.
                    if (level == 0) {
                        parenID0 = id;
                        menuVec.addElement(
                            new FilterMenuInfo(
                                menuName, level, id, -1, TimeData.TWOD
                            )
                        );
                    } else if (level == 1) {
                        parenID1 = id;
                        menuVec.addElement(
                            new FilterMenuInfo(
                                menuName, level, id, parenID0, TimeData.TWOD
                            )
                        );
                    } else {
                        parenID2 = id;
                        menuVec.addElement(
                            new FilterMenuInfo(
                                menuName, level, id, parenID1, TimeData.TWOD
                            )
                        );
                    }
                    level++;

                } else if (itm.indexOf("</menu>") >= 0) {
                    level--;

                } else if (itm.indexOf("<item>") >= 0) {
                    id++;
                    String attributes = item.substring(6);
                    int shortkey = -1;

                    StringTokenizer st1 = new StringTokenizer(
                        attributes, ","
                    );

                    while (st1.hasMoreTokens()) {
                        String token1 = st1.nextToken().trim();

                        int index_e = token1.indexOf("=");

                        if (token1.indexOf("NAME") >= 0) {
                            name = token1.substring(
                                index_e+2,
                                token1.length()-1
                            );
                        } else if (token1.indexOf("CLASS") >= 0){
                            className = token1.substring(
                                index_e+2,
                                token1.length()-1
                            );
                        } else if (token1.indexOf("PACKAGE") >= 0) {
                            packageName = token1.substring(
                                index_e+2,
                                token1.length()-1
                            );
                        } else if (token1.indexOf("SHORTKEY") >= 0) {
                            try {
                                shortkey = Integer.valueOf(
                                    token1.substring(
                                        index_e+1,
                                        token1.length()
                                    )
                                );
                            } catch (NumberFormatException ne) {
                                System.out.println("Menu information: bad " + token1);
                            }
                        }
                    }

                    if (level == 0) {
                        menuVec.addElement(
                            new FilterMenuInfo(
                                name, className, packageName,
                                -1, level, id, -1, TimeData.TWOD
                            )
                        );

                    } else if (level == 1) {
                        menuVec.addElement(
                            new FilterMenuInfo(
                                name, className, packageName,
                                shortkey, level, id, parenID0, TimeData.TWOD
                            )
                        );

                    } else if (level == 2) {
                        menuVec.addElement(
                            new FilterMenuInfo(
                                name, className, packageName,
                                shortkey, level, id, parenID1, TimeData.TWOD
                            )
                        );

                    } else {
                        menuVec.addElement(
                            new FilterMenuInfo(
                                name, className, packageName,
                                shortkey, level, id, parenID2, TimeData.TWOD
                            )
                        );
                    }
                }
            } // forever.


        } catch (Exception e) {
            // Even after this failure, the 3D search below still runs from wherever the reader
            // stopped.
            System.out.println("Menu information(2D) error.");
            e.printStackTrace();
        }




        //--- 3D filter.
        try {
            String line;

            // The last header searched for; any lines after the 3D section's end are never read.
            do {
                line = br.readLine().toLowerCase();
            } while (line.indexOf("begin") < 0 ||
                     line.indexOf("3d") < 0);

            for (;;) {
                String item = br.readLine().trim();

                if (item.equalsIgnoreCase("end"))
                    break;

                String itm = item.toLowerCase();

                if (itm.indexOf("<menu>") >= 0) {
                    String menuName = item.substring(6).trim();
                    id++;

                    if (level == 0) {
                        parenID0 = id;
                        menuVec.addElement(
                            new FilterMenuInfo(
                                menuName, level, id, -1, TimeData.THREED
                            )
                        );

                    } else if (level == 1) {
                        parenID1 = id;
                        menuVec.addElement(
                            new FilterMenuInfo(
                                menuName, level, id, parenID0, TimeData.THREED
                            )
                        );

                    } else {
                        parenID2 = id;
                        menuVec.addElement(
                            new FilterMenuInfo(
                                menuName, level, id, parenID1, TimeData.THREED
                            )
                        );
                    }

                    level++;

                } else if (itm.indexOf("</menu>") >= 0) {
                    level--;

                } else if (itm.indexOf("<item>") >= 0) {
                    id++;

                    String attributes = item.substring(6);
                    int shortkey = -1;

                    StringTokenizer st1 = new StringTokenizer(
                        attributes, ","
                    );

                    while (st1.hasMoreTokens()) {
                        String token1 = st1.nextToken().trim();

                        int index_e = token1.indexOf("=");

                        if (token1.indexOf("NAME") >= 0) {
                            name = token1.substring(
                                index_e+2,
                                token1.length()-1
                            );
                        } else if (token1.indexOf("CLASS") >= 0){
                            className = token1.substring(
                                index_e+2,
                                token1.length()-1
                            );
                        } else if (token1.indexOf("PACKAGE") >= 0){
                            packageName = token1.substring(
                                index_e+2,
                                token1.length()-1
                            );
                        } else if (token1.indexOf("SHORTKEY") >= 0){
                            try {
                                shortkey = Integer.valueOf(
                                    token1.substring(
                                        index_e+1,
                                        token1.length()
                                    )
                                );
                            } catch (NumberFormatException ne) {
                                System.out.println("Menu information: bad " + token1);
                            }
                        }
                    }

                    if (level == 0) {
                        // Rank THREED makes these entries appear only in get3DMenus.
                        menuVec.addElement(
                            new FilterMenuInfo(
                                name, className, packageName,
                                -1, level, id, -1, TimeData.THREED
                            )
                        );

                    } else if (level == 1) {
                        menuVec.addElement(
                            new FilterMenuInfo(
                                name, className, packageName,
                                shortkey, level, id, parenID0, TimeData.THREED
                            )
                        );

                    } else if (level == 2) {
                        menuVec.addElement(
                            new FilterMenuInfo(
                                name, className, packageName,
                                shortkey, level, id, parenID1, TimeData.THREED
                            )
                        );

                    } else {
                        menuVec.addElement(
                            new FilterMenuInfo(
                                name, className, packageName,
                                shortkey, level, id, parenID2, TimeData.THREED
                            )
                        );
                    }
                }
            } // forever.


        } catch (Exception e) {
            System.out.println("Menu information(3D) error.");
            e.printStackTrace();
        }

        // Attempted even after errors; a null reader or a failing close is ignored silently.
        try {
            br.close();
        } catch (Exception e) {
        }

    }// parseMenuInfo.

}

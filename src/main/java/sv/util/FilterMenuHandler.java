package sv.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class FilterMenuHandler {

    Vector menuVec;
    String filter_menu;




    public FilterMenuHandler(String filename_filter_menu) {
        filter_menu = null;
        menuVec = new Vector();

        if (filename_filter_menu != null) {
            filter_menu = filename_filter_menu;
            parseMenuInfo();
        }
    }




    public Vector get1DMenus() {
        Vector menus = new Vector();

        Enumeration en = menuVec.elements();

        while (en.hasMoreElements()) {
            FilterMenuInfo nextElement =
                (FilterMenuInfo)en.nextElement();

            if (nextElement.rank == 1)
                menus.addElement(nextElement);
        }

        return menus;
    }



    public Vector get2DMenus() {
        Vector menus = new Vector();

        Enumeration en = menuVec.elements();

        while (en.hasMoreElements()) {
            FilterMenuInfo nextElement =
                (FilterMenuInfo)en.nextElement();

            if (nextElement.rank == 2)
                menus.addElement(nextElement);
        }

        return menus;
    }



    public Vector get3DMenus() {
        Vector menus = new Vector();

        Enumeration en = menuVec.elements();

        while (en.hasMoreElements()) {
            FilterMenuInfo nextElement =
                (FilterMenuInfo)en.nextElement();

            if (nextElement.rank == 3)
                menus.addElement(nextElement);
        }

        return menus;
    }




    // Reads the menu file: one "begin ... end" section each for 1D, 2D and 3D filters.
    private void parseMenuInfo() {
        BufferedReader br = null;
        int level = 0;
        int id = 0;
        int parenID0 = 0;
        int parenID1 = 0;
        int parenID2 = 0;

        String name = null;
        String className = null;
        String packageName = null;
        int rank = -1;

        try {
            br = new BufferedReader(new FileReader(filter_menu));
        } catch (Exception _e) {
            System.out.println("Can't find menu information file.");
        }


        //--- 1D filter.
        try {
            String line;

            do {
                line = br.readLine().toLowerCase();
            } while (line.indexOf("begin") < 0 ||
                     line.indexOf("1d") < 0);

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
                                menuName, level, id, -1, 1
                            )
                        );
                    } else if (level == 1) {
                        parenID1 = id;
                        menuVec.addElement(
                            new FilterMenuInfo(
                                menuName, level, id, parenID0, 1
                            )
                        );
                    } else {
                        parenID2 = id;
                        menuVec.addElement(
                            new FilterMenuInfo(
                                menuName, level, id, parenID1, 1
                            )
                        );
                    }

                    level++;

                } else if (itm.indexOf("</menu>") >= 0) {
                    level--;

                } else if (itm.indexOf("<item>") >= 0) {
                    id++;
                    String itemName = item.substring(6);
                    int shortkey = -1;

                    StringTokenizer st1 = new StringTokenizer(
                        itemName, ","
                    );

                    while (st1.hasMoreTokens()) {
                        String token1 = st1.nextToken().trim();

                        int index_e = token1.indexOf("=");

                        if (token1.indexOf("NAME") >= 0) {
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
                                -1, level, id, -1, 1
                            )
                        );

                    } else if (level == 1) {
                        menuVec.addElement(
                            new FilterMenuInfo(
                                name, className, packageName,
                                shortkey, level, id, parenID0, 1
                            )
                        );

                    } else if (level == 2) {
                        menuVec.addElement(
                            new FilterMenuInfo(
                                name, className, packageName,
                                shortkey, level, id, parenID1, 1
                            )
                        );

                    } else {
                        menuVec.addElement(
                            new FilterMenuInfo(
                                name, className, packageName,
                                shortkey, level, id, parenID2, 1
                            )
                        );
                    }
                }
            } // forever.


        } catch (Exception e) {
            System.out.println("Menu information(1D) error.");
            e.printStackTrace();
        }




        //--- 2D filter.
        try {
            String line;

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

                    if (level == 0) {
                        parenID0 = id;
                        menuVec.addElement(
                            new FilterMenuInfo(
                                menuName, level, id, -1, 2
                            )
                        );
                    } else if (level == 1) {
                        parenID1 = id;
                        menuVec.addElement(
                            new FilterMenuInfo(
                                menuName, level, id, parenID0, 2
                            )
                        );
                    } else {
                        parenID2 = id;
                        menuVec.addElement(
                            new FilterMenuInfo(
                                menuName, level, id, parenID1, 2
                            )
                        );
                    }
                    level++;

                } else if (itm.indexOf("</menu>") >= 0) {
                    level--;

                } else if (itm.indexOf("<item>") >= 0) {
                    id++;
                    String itemName = item.substring(6);
                    int shortkey = -1;

                    StringTokenizer st1 = new StringTokenizer(
                        itemName, ","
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
                                -1, level, id, -1, 2
                            )
                        );

                    } else if (level == 1) {
                        menuVec.addElement(
                            new FilterMenuInfo(
                                name, className, packageName,
                                shortkey, level, id, parenID0, 2
                            )
                        );

                    } else if (level == 2) {
                        menuVec.addElement(
                            new FilterMenuInfo(
                                name, className, packageName,
                                shortkey, level, id, parenID1, 2
                            )
                        );

                    } else {
                        menuVec.addElement(
                            new FilterMenuInfo(
                                name, className, packageName,
                                shortkey, level, id, parenID2, 2
                            )
                        );
                    }
                }
            } // forever.


        } catch (Exception e) {
            System.out.println("Menu information(2D) error.");
            e.printStackTrace();
        }




        //--- 3D filter.
        try {
            String line;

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
                                menuName, level, id, -1, 3
                            )
                        );

                    } else if (level == 1) {
                        parenID1 = id;
                        menuVec.addElement(
                            new FilterMenuInfo(
                                menuName, level, id, parenID0, 3
                            )
                        );

                    } else {
                        parenID2 = id;
                        menuVec.addElement(
                            new FilterMenuInfo(
                                menuName, level, id, parenID1, 3
                            )
                        );
                    }

                    level++;

                } else if (itm.indexOf("</menu>") >= 0) {
                    level--;

                } else if (itm.indexOf("<item>") >= 0) {
                    id++;

                    String itemName = item.substring(6);
                    int shortkey = -1;

                    StringTokenizer st1 = new StringTokenizer(
                        itemName, ","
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
                        menuVec.addElement(
                            new FilterMenuInfo(
                                name, className, packageName,
                                -1, level, id, -1, 3
                            )
                        );

                    } else if (level == 1) {
                        menuVec.addElement(
                            new FilterMenuInfo(
                                name, className, packageName,
                                shortkey, level, id, parenID0, 3
                            )
                        );

                    } else if (level == 2) {
                        menuVec.addElement(
                            new FilterMenuInfo(
                                name, className, packageName,
                                shortkey, level, id, parenID1, 3
                            )
                        );

                    } else {
                        menuVec.addElement(
                            new FilterMenuInfo(
                                name, className, packageName,
                                shortkey, level, id, parenID2, 3
                            )
                        );
                    }
                }
            } // forever.


        } catch (Exception e) {
            System.out.println("Menu information(3D) error.");
            e.printStackTrace();
        }

        try {
            br.close();
        } catch (Exception e) {
        }

    }// parseMenuInfo.

}

/*
 * Record for one entry of the filter menu tree. The five-argument constructor builds a submenu
 * (isItem false, no class, shortkey -1), and the eight-argument one a selectable filter item.
 * Entries link to their parent by id, with -1 at top level, and rank decides which of the 1D, 2D
 * or 3D menus shows them.
 */
package sv.util;

public class FilterMenuInfo {

    public int id;
    public int parent;
    public boolean isItem;
    public int level;

    public String name;
    public String className;
    /**
     * Receives the PACKAGE value from the menu file; dump prints it under the label package.
     */
    public String directory;
    public int shortkey;
    public int rank;


    public FilterMenuInfo(String m, int l, int i, int p, int r) {
        id = i;
        parent = p;
        isItem = false;
        level = l;
        name = m;
        className = null;
        directory = null;
        shortkey = -1;
        rank = r;
    }



    public FilterMenuInfo(
        String name,
        String className,
        String directory,
        int shortkey,
        int level,
        int id,
        int parent,
        int filterRank
    ) {
        this.id = id;
        this.parent = parent;
        isItem = true;
        this.level = level;
        this.name = name;
        this.className = className;
        this.directory = directory;
        this.shortkey = shortkey;
        this.rank = filterRank;
    }



    /**
     * Prints every field except isItem to standard output, after a separator line.
     */
    public void dump() {
        System.out.println("\n==============================");
        System.out.println("id = " + id);
        System.out.println("parent =  " + parent);
        System.out.println("level =  " + level);
        System.out.println("name =  " + name);
        System.out.println("className =  " + className);
        System.out.println("package = " + directory);
        System.out.println("shortkey =  " + shortkey);
        System.out.println("rank =  " + rank);
    }

}

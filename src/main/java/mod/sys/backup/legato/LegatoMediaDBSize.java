package mod.sys.backup.legato;

import java.io.File;

import org.apache.log4j.Logger;

public class LegatoMediaDBSize {
    private static Logger m_logger = Logger.getLogger(LegatoMediaDBSize.class
        .getName());

    private static float size_ = 0;

    /**
     * Returns total size of LegatoMMDB.
     * 
     * @return -- Total size of LegatoMMDB, or -1 on error.
     *
     */
    public static float getMMDBSize() {
        try {
     		 File clientDbDir = new File(LegatoAgent.getLegatoMMDBDir());
             // The total is static and shared by both getters, so it must be cleared before each
             // walk, and two walks run at the same time would mix their sums.
             size_ = 0;
             System.out.println(clientDbDir.getPath());
             m_logger.info("LegatoMediaDBSize.getMMDBSize() : " +
                 "LegatoMMDB Directory path::" + clientDbDir.getPath());
             getDirectorySize(clientDbDir);
             // The size is in bytes, summed into a float, so very large totals lose their low
             // digits.
             return size_;
        }
        catch (Exception exception) {
            m_logger.error(exception);
            return -1;
        }
    }

    /**
     * Returns total size of LegatoIndexDB.
     * 
     * @return -- Total size of LegatoIndexDB, or -1 on error.
     */

    public static float getIndexDBSize() {
        try {
            File indexDbDir = new File(LegatoAgent.getLegatoIndexDBDir());
            size_ = 0;
            System.out.println(indexDbDir.getPath());
            m_logger.info("LegatoMediaDBSize.getIndexDBSize() : " +
                "LegatoIndexDB Directory path::" + indexDbDir.getPath());
            getDirectorySize(indexDbDir);
            return size_;
        }
        catch (Exception exception) {
            m_logger.error(exception);
            return -1;
        }
    }

    /**
     * Adds the size of the specified file, or of all files below the
     * specified DIR, to the running total.
     * 
     * 
     * @param dir
     *                --- DIR of MMDB or IDB
     * @return -- The running total for a file, 0 for a DIR.
     *
     */

    public static float getDirectorySize(File dir) {
        // A plain file adds its length in bytes to the static total and returns the new total; a
        // directory returns 0, so callers must read size_ after the walk.
        if (!dir.isDirectory()) {
            long fileSize = dir.length();
            size_ = size_ + fileSize;
            return size_;
        }
        String[] files = dir.list();
        // list() returns null when the directory cannot be read, and such a directory adds
        // nothing.
        if (files == null)
            return 0;
        for (int i = 0; i < files.length; i++) {
            File f = new File(files[i]);
            // The child File must be built against dir, because a bare name would resolve against
            // the working directory.
            getDirectorySize(new File(dir, files[i]));
        }
        return 0;
    }

    public static void main(String argv[]) {
        size_ = 0;
        getDirectorySize(new File("E:\\work\\java\\RMAgent\\classes"));
        System.out.println(size_);
    }

}

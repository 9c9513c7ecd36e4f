package mod.sys.backup.legato;

/**
 * This class is used to store values of disk space etc. for databases
 * 
 */
public class LegatoMediaDatabaseInfo {
    
    /** Total size of the disk that contains the database. */
    public float diskspaceMb_;

    /**
     * Total free space on Disk that contains the database. (May or may not be 
     * available to the user)
     */
    public float availablSpaceMb_;

    /**
     * Total free space on disk that contains the database that is available 
     * to the user.
     */
    public float freeDiskspaceMb_;

    /** Total Size of the database. */
    public float mediaDatabaseMb_;

    /** Total size of the client index database. */
    public float indexDatabaseMb_;
    
    /**
     * Free-form label for the record; nothing here reads or sets it.
     */
    public String name_;

}

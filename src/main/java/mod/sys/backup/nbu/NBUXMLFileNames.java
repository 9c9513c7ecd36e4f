/*
 * Names of the XML persistor documents, one per NetBackup collector. For example, NBUVolumePools
 * implements this interface and opens its document under NBU_VOLUME_POOLS_XML_FILE.
 */
package mod.sys.backup.nbu;

public interface NBUXMLFileNames
{
    public static final String NBU_EXCEPTIONS_XML_FILE = "NBUexceptions";
    public static final String NBU_ACTIVITY_XML_FILE = "NBUbackupactivity";
    public static final String NBU_CATALOG_XML_FILE = "NBUCatalog";
    public static final String NBU_CONFIG_XML_FILE = "NBUConfig";
    /**
     * The media query collector's document is named NBUVolumes, distinct from the NBUVolPool name
     * used for volume pools.
     */
    public static final String NBU_MEDIA_QUERY_XML_FILE = "NBUVolumes";
    public static final String NBU_CLASS_CLIENTS_XML_FILE = "NBUClassClients";
    public static final String NBU_CLASS_INCLUDES_XML_FILE = "NBUClassIncludes";
    public static final String NBU_CLASS_INFO_XML_FILE = "NBUClassInfo";
    public static final String NBU_MEDIA_LIST_XML_FILE = "NBUMedia";
    public static final String NBU_STORAGE_TAPE_UNITS_XML_FILE = "NBUSTU";
    public static final String NBU_VOLUME_POOLS_XML_FILE = "NBUVolPool";
    public static final String NBU_DRIVE_XML_FILE = "NBUDrive";
    public static final String NBU_TAPE_DRIVE_INFO_XML_FILE = "NBUtapeDriveInfo";
    public static final String NBU_VERSION_INFO = "NBUVersionInfo";
}

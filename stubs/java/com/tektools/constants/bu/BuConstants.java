// Stand-in for the platform's backup constants: the table and column names the server-side code reads.
package com.tektools.constants.bu;

public interface BuConstants
{
   String BU_CLIENT_DEVICE_COLUMN = "deviceId";
   String BU_TABLE_TAPE_DRIVE_INFO = "nbu_tape_drive_info";
   String BU_TABLE_NBU_STORAGE_TAPE_UNITS = "nbu_storage_tape_units";
   String BU_NBU_ST_CLIENT_DEVICE_COLUMN = "DeviceId";
   String BU_NBU_ST_CON_JOB_COLUMN = "conjobs";
   String BU_NBU_ST_DENSITY_COLUMN = "density";
   String BU_NBU_ST_HOST_COLUMN = "host";
   String BU_NBU_ST_IMPX_COLUMN = "iMPX";
   String BU_NBU_ST_LABEL_COLUMN = "label";
   String BU_NBU_ST_MAXFRAG_COLUMN = "maxFragSize";
   String BU_NBU_ST_MEDIA_COLUMN = "media";
   String BU_NBU_ST_MMPX_COLUMN = "mMPX";
   String BU_NBU_ST_NDMP_HOST_COLUMN = "ndmp";
   String BU_NBU_ST_ONDEMAND_COLUMN = "onDemand";
   String BU_NBU_ST_PATH_COLUMN = "path";
   String BU_NBU_ST_ROBOTNO_COLUMN = "robotNo";
   String BU_NBU_ST_ROBOT_COLUMN = "robot";
}

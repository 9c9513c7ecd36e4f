/*
 * Holds one backup media record as strings and normalises it after it is filled from a
 * NetVaultMediaTO. populateFrom is the entry point: it runs the inherited populate, logs every
 * field, rewrites selected fields through the helper converters, logs again and returns itself.
 * Sizes become megabyte doubles, placeholder numbers become "0", placeholder text becomes "N/A",
 * yes/no answers become "0" or "1", and times become millisecond longs or -1. The plain setters
 * store values without any conversion, and the static logger is shared by all instances.
 */
package data.sys.backup.bakbone;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

import mod.sys.backup.bakbone.NetVaultConstants;
import mod.sys.backup.bakbone.NetVaultMediaTO;

import org.apache.log4j.Logger;

/**
 * Fields with no conversion step (label, ids, group, vendor, type, product, server, format,
 * compression, drive and job fields) keep exactly the text left by populate, including any
 * padding.
 */
public class NetVaultMediaDO extends DataModel implements NetVaultConstants
  {
	private static final long serialVersionUID = 8213268679244363424L;
/**
 * Static and non-final, so setM_logger swaps the logger for every instance, including the before
 * and after dumps in populateFrom.
 */
private static Logger m_logger = Logger.getLogger(NetVaultMediaDO.class.getName());
   private String mediaLabel;
   private String mediaId;
   private String barcode;
   private String group;
   private String vendor;
   private String type;
   private String dataWritten;
   private String dataRead;
   private String status;
   private String libraryName;
   private String libraryProduct;
   private String controlServer;
   private String libraryId;
   private String libraryStatus;
   private String format;
   private String expiry;
   private String lastWrite;
   private String lastRead;
   private String offsiteLocation;
   private String spaceUsed;
   private String spaceLeft;
   private String reUse;
   private String readOnly;
   private String writeProtected;
   private String needsRecovery;
   private String unusable;
   private String driveName;
   private String driveId;
   private String slotPosition;
   private String slotStatus;
   private String blockSize;
   private String compression;
   private String lastCleaned;
   private String dataSinceClean;
   private String errorsSinceClean;
   private String logicalSlotPosition;
   private String writeErrors;
   private String jobId;
   private String jobInstance;

   /**
    * Trims only the returned key; the stored label keeps any padding, and a null label throws
    * NullPointerException here.
    */
   public String getKey()
   {
     return mediaLabel.trim();
   }

   /**
    * Returns this for a NetVaultMediaTO and null for any other TekObject, leaving fields untouched
    * in that case. Fields are rewritten one after another, so if a converter throws (a null field,
    * or a non-numeric time in setIfNever), the exception leaves this method with earlier fields
    * already converted and later ones still raw.
    */
   public DataModel populateFrom(TekObject tekobj)
   {
     if(tekobj instanceof NetVaultMediaTO)
     {
       populate(true, tekobj);
       // The before-dump records the raw populated values so they can be compared line for line
       // with the after-dump below.
       m_logger.info("*** Before Data Conversion ***");
       m_logger.info("mediaLabel --> " + mediaLabel);
       m_logger.info("mediaId --> " + mediaId);
       m_logger.info("barcode --> " + barcode);
       m_logger.info("group --> " + group);
       m_logger.info("vendor --> " + vendor);
       m_logger.info("type --> " + type);
       m_logger.info("dataWritten --> " + dataWritten);
       m_logger.info("dataRead --> " + dataRead);
       m_logger.info("status --> " + status);
       m_logger.info("libraryName --> " + libraryName);
       m_logger.info("libraryProduct --> " + libraryProduct);
       m_logger.info("controlServer --> " + controlServer);
       m_logger.info("libraryId --> " + libraryId);
       m_logger.info("libraryStatus --> " + libraryStatus);
       m_logger.info("format --> " + format);
       m_logger.info("expiry --> " + expiry);
       m_logger.info("lastWrite --> " + lastWrite);
       m_logger.info("lastRead --> " + lastRead);
       m_logger.info("offsiteLocation --> " + offsiteLocation);
       m_logger.info("spaceUsed --> " + spaceUsed);
       m_logger.info("spaceLeft --> " + spaceLeft);
       m_logger.info("reUse --> " + reUse);
       m_logger.info("readOnly --> " + readOnly);
       m_logger.info("writeProtected --> " + writeProtected);
       m_logger.info("needsRecovery --> " + needsRecovery);
       m_logger.info("unusable --> " + unusable);
       m_logger.info("driveName --> " + driveName);
       m_logger.info("driveId --> " + driveId);
       m_logger.info("slotPosition --> " + slotPosition);
       m_logger.info("slotStatus --> " + slotStatus);
       m_logger.info("blockSize --> " + blockSize);
       m_logger.info("compression --> " + compression);
       m_logger.info("lastCleaned --> " + lastCleaned);
       m_logger.info("dataSinceClean --> " + dataSinceClean);
       m_logger.info("errorsSinceClean --> " + errorsSinceClean);
       m_logger.info("logicalSlotPosition --> " + logicalSlotPosition);
       m_logger.info("writeErrors --> " + writeErrors);
       m_logger.info("jobId --> " + jobId);
       m_logger.info("jobInstance --> " + jobInstance);

       //perform all data conversion right here
       m_logger.info("*** Performing Data Conversions on Media data ***");
       // Each size is parsed to megabytes and stored back as Double.toString text, e.g. "1.5GB"
       // becomes "1536.0" and "unknown" becomes "0.0".
       dataRead         = (new Double(convertDataToMB(dataRead))).toString();
       dataWritten      = (new Double(convertDataToMB(dataWritten))).toString();
       spaceUsed        = (new Double(convertDataToMB(spaceUsed))).toString();
       spaceLeft        = (new Double(convertDataToMB(spaceLeft))).toString();
       dataSinceClean   = (new Double(convertDataToMB(dataSinceClean))).toString();

       //Numeric fields reported as 'Unknown', 'None' or 'N/A' are set to '0'.
       slotPosition         = setUnknownNumericDataToZero(slotPosition);
       blockSize            = setUnknownNumericDataToZero(blockSize);
       errorsSinceClean     = setUnknownNumericDataToZero(errorsSinceClean);
       writeErrors          = setUnknownNumericDataToZero(writeErrors);
       // logicalSlotPosition passes through both helpers: a bare "Unknown" becomes "0" here and
       // stays "0" in the string step, while a padded " Unknown " misses this match because the
       // test runs before trimming, comes back as "Unknown", and then becomes "N/A" in the second
       // step.
       logicalSlotPosition  = setUnknownNumericDataToZero(logicalSlotPosition);

       // Same case-insensitive matching as the numeric step with "N/A" as the replacement; every
       // other value is returned trimmed.
       barcode              = setUnknownStringDataToNA(barcode);
       status               = setUnknownStringDataToNA(status);
       libraryName          = setUnknownStringDataToNA(libraryName);
       libraryStatus        = setUnknownStringDataToNA(libraryStatus);
       logicalSlotPosition  = setUnknownStringDataToNA(logicalSlotPosition);
       offsiteLocation      = setUnknownStringDataToNA(offsiteLocation);
       slotStatus           = setUnknownStringDataToNA(slotStatus);

       // Only "No" in any case maps to "0"; any other text, including "N/A" or "Unknown", maps to
       // "1".
       needsRecovery        = setFlag(needsRecovery);
       readOnly             = setFlag(readOnly);
       reUse                = setFlag(reUse);
       unusable             = setFlag(unusable);
       writeProtected       = setFlag(writeProtected);

       // Times go through setIfNever and are stored as Long text, e.g. "1200" becomes "1200000"
       // and "Never" becomes "-1"; any other non-numeric text throws NumberFormatException out of
       // populateFrom.
       expiry               = (new Long(setIfNever(expiry))).toString();
       lastRead             = (new Long(setIfNever(lastRead))).toString();
       lastWrite            = (new Long(setIfNever(lastWrite))).toString();
       lastCleaned          = (new Long(setIfNever(lastCleaned))).toString();

       m_logger.info("*** After Data Conversion ***");
       m_logger.info("mediaLabel --> " + mediaLabel);
       m_logger.info("mediaId --> " + mediaId);
       m_logger.info("barcode --> " + barcode);
       m_logger.info("group --> " + group);
       m_logger.info("vendor --> " + vendor);
       m_logger.info("type --> " + type);
       m_logger.info("dataWritten --> " + dataWritten);
       m_logger.info("dataRead --> " + dataRead);
       m_logger.info("status --> " + status);
       m_logger.info("libraryName --> " + libraryName);
       m_logger.info("libraryProduct --> " + libraryProduct);
       m_logger.info("controlServer --> " + controlServer);
       m_logger.info("libraryId --> " + libraryId);
       m_logger.info("libraryStatus --> " + libraryStatus);
       m_logger.info("format --> " + format);
       m_logger.info("expiry --> " + expiry);
       m_logger.info("lastWrite --> " + lastWrite);
       m_logger.info("lastRead --> " + lastRead);
       m_logger.info("offsiteLocation --> " + offsiteLocation);
       m_logger.info("spaceUsed --> " + spaceUsed);
       m_logger.info("spaceLeft --> " + spaceLeft);
       m_logger.info("reUse --> " + reUse);
       m_logger.info("readOnly --> " + readOnly);
       m_logger.info("writeProtected --> " + writeProtected);
       m_logger.info("needsRecovery --> " + needsRecovery);
       m_logger.info("unusable --> " + unusable);
       m_logger.info("driveName --> " + driveName);
       m_logger.info("driveId --> " + driveId);
       m_logger.info("slotPosition --> " + slotPosition);
       m_logger.info("slotStatus --> " + slotStatus);
       m_logger.info("blockSize --> " + blockSize);
       m_logger.info("compression --> " + compression);
       m_logger.info("lastCleaned --> " + lastCleaned);
       m_logger.info("dataSinceClean --> " + dataSinceClean);
       m_logger.info("errorsSinceClean --> " + errorsSinceClean);
       m_logger.info("logicalSlotPosition --> " + logicalSlotPosition);
       m_logger.info("writeErrors --> " + writeErrors);
       m_logger.info("jobId --> " + jobId);
       m_logger.info("jobInstance --> " + jobInstance);

       return this;
     }
     else // Error
     {
       // Non-media objects are signalled with null rather than an exception, so callers have to
       // check the result.
       return null;
     }
   }

   /**
    * Compares the untrimmed input, so only exact placeholders (in any case) return "0"; everything
    * else is returned trimmed, and a null argument throws NullPointerException.
    */
   public String setUnknownNumericDataToZero(String data1)
   {
     if(data1.equalsIgnoreCase("unknown") || data1.equalsIgnoreCase("none") || data1.equalsIgnoreCase("n/a"))
     {
       return "0";
     }
     else
     {
       return data1.trim();
     }
   }

   /**
    * A padded placeholder such as " none" is not matched and comes back trimmed as "none"; a null
    * argument throws NullPointerException.
    */
   public String setUnknownStringDataToNA(String data1)
   {
     if(data1.equalsIgnoreCase("unknown") || data1.equalsIgnoreCase("none") || data1.equalsIgnoreCase("n/a"))
     {
       return "N/A";
     }
     else
     {
       return data1.trim();
     }
   }

   /**
    * Converts a CLI yes/no response to a flag value: 'No' becomes "0",
    * anything else becomes "1".
    */
   public String setFlag(String data1)
   {
     // No trimming happens first, so " No" with a leading space yields "1".
     if(data1.equalsIgnoreCase("No"))
       return "0"; //False
     else
       return "1"; //True
   }

   /**
    * Converts a time value in seconds to milliseconds. 'Never', 'Unknown',
    * 'None' and 'N/A' are converted to -1.
    */
   public long setIfNever(String data1)
   {
     // -1 is the result for every placeholder, which is why the empty branch below leaves it
     // unchanged.
     long longData = -1;
     if(data1.equalsIgnoreCase("Never") || data1.equalsIgnoreCase("unknown") || data1.equalsIgnoreCase("none") || data1.equalsIgnoreCase("n/a"))
     {
       //do nothing
     }
     else
     {
       // new Long accepts only whole decimal numbers without padding, so "12.5" or " 12" throw
       // NumberFormatException, which is not caught here; values above Long.MAX_VALUE/1000
       // overflow silently in the multiply.
       longData = (new Long(data1)).longValue()*1000;
     }
     return longData;
   }

   /**
    * Converts a data size with a KB/MB/GB/TB/PB/EB suffix to the equivalent
    * number of MB. Unknown or unparseable sizes give 0.0.
    */
   public double convertDataToMB(String data1)
   {
     // This test is by substring and case-sensitive: "unknown" or "N/A" anywhere gives 0, while
     // "Unknown" falls through and ends as 0.0 in the no-unit branch. A null argument throws
     // NullPointerException here, outside the try.
     if(data1.indexOf("unknown")!=-1 || data1.indexOf("N/A")!=-1)
       return 0;
     else
     {
       try
       {
         Double dbl_data = null;
         //Need to consider the value in two parts: the size as a number and the actual modifier
         if(data1.indexOf("KB")!=-1)
         {
           // Units are tested by substring in the order KB, MB, GB, TB, PB, EB, and the last two
           // characters are dropped as the unit, so the unit must end the string; "512KB" gives
           // 512/1024 = 0.5, and "512 KB" also works because Double parsing ignores surrounding
           // whitespace.
           dbl_data = new Double(data1.substring(0, data1.length()-2));
           return dbl_data.doubleValue()/(new Double(java.lang.Math.pow(2, 10))).doubleValue();
         }
         else if(data1.indexOf("MB")!=-1)
         {
           // Already megabytes, so the number is returned unscaled.
           dbl_data = new Double(data1.substring(0, data1.length()-2));
           return dbl_data.doubleValue();
         }
         else if(data1.indexOf("GB")!=-1)
         {
           dbl_data = new Double(data1.substring(0, data1.length()-2));
           // Each unit step is a factor of 2^10, so "2GB" gives 2 × 1024 = 2048.0; TB, PB and EB
           // scale by 2^20, 2^30 and 2^40.
           return dbl_data.doubleValue()*(new Double(java.lang.Math.pow(2, 10))).doubleValue();
         }
         else if(data1.indexOf("TB")!=-1)
         {
           dbl_data = new Double(data1.substring(0, data1.length()-2));
           return dbl_data.doubleValue()*(new Double(java.lang.Math.pow(2, 20))).doubleValue();
         }
         else if(data1.indexOf("PB")!=-1)
         {
           dbl_data = new Double(data1.substring(0, data1.length()-2));
           return dbl_data.doubleValue()*(new Double(java.lang.Math.pow(2, 30))).doubleValue();
         }
         else if(data1.indexOf("EB")!=-1)
         {
           dbl_data = new Double(data1.substring(0, data1.length()-2));
           // Even "4EB" gives 4 × 2^40, about 4.4e12 MB, well within double range.
           return dbl_data.doubleValue()*(new Double(java.lang.Math.pow(2, 40))).doubleValue();
         }
         else
         {
           // Plain byte counts or any other unit land here and are reported as 0.0 instead of
           // failing.
           m_logger.info("***WARNING*** Size returned by NetVault is neither KB/MB/GB/TB/PB/EB. Setting to 0.0");
           return 0.0; 
         }
       }
       catch(Exception e)
       {
         // A parse failure such as "abcGB" is logged and the method falls through to the final 0.0
         // return.
         m_logger.error("Exception caught in NetVaultMediaDO.convertDataToMB()");
         m_logger.error("Exception is --> " + e);
       }
     }
     return 0.0;
   }

   public final static Logger getM_logger()
   {
     return m_logger;
   }

   /**
    * Because the logger field is static, this replaces logging for every instance.
    */
   public final static void setM_logger(Logger m_logger)
   {
     NetVaultMediaDO.m_logger = m_logger;
   }

   /**
    * Returns "N/A" in place of placeholder text once populateFrom has run.
    */
   public final String getBarcode()
   {
     return barcode;
   }

   public final void setBarcode(String barcode)
   {
     this.barcode = barcode;
   }

   /**
    * After populateFrom, "0" stands for a placeholder block size.
    */
   public final String getBlockSize()
   {
     return blockSize;
   }

   public final void setBlockSize(String blockSize)
   {
     this.blockSize = blockSize;
   }

   public final String getCompression()
   {
     return compression;
   }

   public final void setCompression(String compression)
   {
     this.compression = compression;
   }

   public final String getControlServer()
   {
     return controlServer;
   }

   public final void setControlServer(String controlServer)
   {
     this.controlServer = controlServer;
   }

   /**
    * Megabytes as Double text after populateFrom, e.g. "0.5" for a raw "512KB".
    */
   public final String getDataRead()
   {
     return dataRead;
   }

   /**
    * Setters store values as given; no unit conversion is applied, so megabyte text has to be
    * passed for this record to match converted ones.
    */
   public final void setDataRead(String dataRead)
   {
     this.dataRead = dataRead;
   }

   public final String getDataSinceClean()
   {
     return dataSinceClean;
   }

   public final void setDataSinceClean(String dataSinceClean)
   {
     this.dataSinceClean = dataSinceClean;
   }

   public final String getDataWritten()
   {
     return dataWritten;
   }

   public final void setDataWritten(String dataWritten)
   {
     this.dataWritten = dataWritten;
   }

   public final String getDriveId()
   {
     return driveId;
   }

   public final void setDriveId(String driveId)
   {
     this.driveId = driveId;
   }

   public final String getDriveName()
   {
     return driveName;
   }

   public final void setDriveName(String driveName)
   {
     this.driveName = driveName;
   }

   public final String getErrorsSinceClean()
   {
     return errorsSinceClean;
   }

   public final void setErrorsSinceClean(String errorsSinceClean)
   {
     this.errorsSinceClean = errorsSinceClean;
   }

   /**
    * Milliseconds as Long text after populateFrom, or "-1" when the source gave "Never" or another
    * placeholder.
    */
   public final String getExpiry()
   {
     return expiry;
   }

   public final void setExpiry(String expiry)
   {
     this.expiry = expiry;
   }

   public final String getFormat()
   {
     return format;
   }

   public final void setFormat(String format)
   {
     this.format = format;
   }

   public final String getGroup()
   {
     return group;
   }

   public final void setGroup(String group)
   {
     this.group = group;
   }

   public final String getJobId()
   {
     return jobId;
   }

   public final void setJobId(String jobId)
   {
     this.jobId = jobId;
   }

   public final String getJobInstance()
   {
     return jobInstance;
   }

   public final void setJobInstance(String jobInstance)
   {
     this.jobInstance = jobInstance;
   }

   public final String getLastCleaned()
   {
     return lastCleaned;
   }

   public final void setLastCleaned(String lastCleaned)
   {
     this.lastCleaned = lastCleaned;
   }

   public final String getLastRead()
   {
     return lastRead;
   }

   public final void setLastRead(String lastRead)
   {
     this.lastRead = lastRead;
   }

   public final String getLastWrite()
   {
     return lastWrite;
   }

   public final void setLastWrite(String lastWrite)
   {
     this.lastWrite = lastWrite;
   }

   public final String getLibraryId()
   {
     return libraryId;
   }

   public final void setLibraryId(String libraryId)
   {
     this.libraryId = libraryId;
   }

   public final String getLibraryName()
   {
     return libraryName;
   }

   public final void setLibraryName(String libraryName)
   {
     this.libraryName = libraryName;
   }

   public final String getLibraryProduct()
   {
     return libraryProduct;
   }

   public final void setLibraryProduct(String libraryProduct)
   {
     this.libraryProduct = libraryProduct;
   }

   public final String getLibraryStatus()
   {
     return libraryStatus;
   }

   public final void setLibraryStatus(String libraryStatus)
   {
     this.libraryStatus = libraryStatus;
   }

   public final String getLogicalSlotPosition()
   {
     return logicalSlotPosition;
   }

   public final void setLogicalSlotPosition(String logicalSlotPosition)
   {
     this.logicalSlotPosition = logicalSlotPosition;
   }

   public final String getMediaId()
   {
     return mediaId;
   }

   public final void setMediaId(String mediaId)
   {
     this.mediaId = mediaId;
   }

   /**
    * Returns the label untrimmed, unlike getKey.
    */
   public final String getMediaLabel()
   {
     return mediaLabel;
   }

   public final void setMediaLabel(String mediaLabel)
   {
     this.mediaLabel = mediaLabel;
   }

   public final String getNeedsRecovery()
   {
     return needsRecovery;
   }

   public final void setNeedsRecovery(String needsRecovery)
   {
     this.needsRecovery = needsRecovery;
   }

   public final String getOffsiteLocation()
   {
     return offsiteLocation;
   }

   public final void setOffsiteLocation(String offsiteLocation)
   {
     this.offsiteLocation = offsiteLocation;
   }

   /**
    * Holds "0" or "1" after populateFrom, with "0" only for a source value of "No".
    */
   public final String getReadOnly()
   {
     return readOnly;
   }

   public final void setReadOnly(String readOnly)
   {
     this.readOnly = readOnly;
   }

   public final String getReUse()
   {
     return reUse;
   }

   public final void setReUse(String reUse)
   {
     this.reUse = reUse;
   }

   public final String getSlotPosition()
   {
     return slotPosition;
   }

   public final void setSlotPosition(String slotPosition)
   {
     this.slotPosition = slotPosition;
   }

   public final String getSlotStatus()
   {
     return slotStatus;
   }

   public final void setSlotStatus(String slotStatus)
   {
     this.slotStatus = slotStatus;
   }

   /**
    * Megabytes as Double text after populateFrom, "0.0" when the size was unknown or unparseable.
    */
   public final String getSpaceLeft()
   {
     return spaceLeft;
   }

   public final void setSpaceLeft(String spaceLeft)
   {
     this.spaceLeft = spaceLeft;
   }

   public final String getSpaceUsed()
   {
     return spaceUsed;
   }

   public final void setSpaceUsed(String spaceUsed)
   {
     this.spaceUsed = spaceUsed;
   }

   public final String getStatus()
   {
     return status;
   }

   public final void setStatus(String status)
   {
     this.status = status;
   }

   public final String getType()
   {
     return type;
   }

   public final void setType(String type)
   {
     this.type = type;
   }

   public final String getUnusable()
   {
     return unusable;
   }

   public final void setUnusable(String unusable)
   {
     this.unusable = unusable;
   }

   public final String getVendor()
   {
     return vendor;
   }

   public final void setVendor(String vendor)
   {
     this.vendor = vendor;
   }

   public final String getWriteErrors()
   {
     return writeErrors;
   }

   public final void setWriteErrors(String writeErrors)
   {
     this.writeErrors = writeErrors;
   }

   public final String getWriteProtected()
   {
     return writeProtected;
   }

   /**
    * Stored as given; the yes/no flag mapping from populateFrom is not applied here.
    */
   public final void setWriteProtected(String writeProtected)
   {
     this.writeProtected = writeProtected;
   }
}

/*
 * Fills a NAS backup status record from a TekObject through the inherited populate(true, obj) and
 * returns the DataModel that call produced. Only when the message number is ANR0988I are the
 * backup type, status and byte count then rewritten into display text, each through its setter.
 * Records with any other message number, or a null one, keep the populated values.
 */
package data.sys.backup.tsm;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

import mod.sys.backup.util.StringUtil;

import org.apache.log4j.Logger;

public class TSMNASBackupStatusDO extends TSMDateTimeDO {

    private Logger m_Logger = Logger.getLogger (TSMNASBackupStatusDO.class.getName());
    private String messageNo;
    private String backupType;
    private String bytes;
    private String status;
    private static final long serialVersionUID = -7341909492283031937L;

    public final DataModel populateFrom ( TekObject obj) {
        DataModel dm = populate(true, obj);

        // Values that match none of the cases below stay as populated, while for example "(FULL)"
        // becomes "Full" and "FAILURE" becomes "Failed".
        if(messageNo != null && messageNo.equals("ANR0988I"))
        {
            if(backupType.equals("(DIFFERENTIAL)"))
            {
                backupType = "Difr";
                setBackupType(backupType);
            }
            if(backupType.equals("(FULL)"))
            {
                backupType = "Full";
                setBackupType(backupType);
            }
            if(bytes != null)
            {
                // The byte count is reformatted by StringUtil.convertToUSFormat with its flag
                // false and stored back, and a null count is left null.
                bytes = StringUtil.convertToUSFormat(this.bytes, false);
                setBytes(bytes);
            }
            if(status != null)
            {
                if(status.equals("SUCCESS"))
                {
                    status = "Successful";
                    setStatus(status);
               }


                if(status.equals("FAILURE"))
                {
                    status = "Failed";
                    setStatus(status);
               }
            }
        }


        return dm;

    }

    public String getBackupType() {
        return backupType;
    }

    public void setBackupType(String backupType) {
        this.backupType = backupType;
    }

    public String getBytes() {
        return bytes;
    }

    public void setBytes(String bytes) {
        this.bytes = bytes;
    }

    public String getMessageNo() {
        return messageNo;
    }

    public void setMessageNo(String messageNo) {
        this.messageNo = messageNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

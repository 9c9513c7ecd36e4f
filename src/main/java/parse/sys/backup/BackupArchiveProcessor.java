/*
 * Builds a backup archive processor that hands its work to two processors, an XML one and a
 * data-model one, through the delegating base class.
 */
package parse.sys.backup;

import com.tektools.kernel.persist.ArchiveProcessor;
import com.tektools.kernel.persist.DelegatingArchiveProcessor;

public class BackupArchiveProcessor extends DelegatingArchiveProcessor {
    public BackupArchiveProcessor() {
        super(new ArchiveProcessor[] { new BackupXmlArchiveProcessor(),
                new BackupDataModelArchiveProcessor() });
    }

}

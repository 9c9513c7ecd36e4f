/*
 * Base for TSM data handlers whose parsed output arrives as property and propertyValue pairs.
 * joinData rewrites each such pair into a single data key named after the property, then replaces
 * all parser data with the rewritten set.
 */
package mod.sys.backup.tsm;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.DataHandler;
import com.tektools.agent.parser.DataPath;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;

import data.sys.backup.BuModuleConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class DataHandler_GenericTO extends DataHandler implements BuModuleConstants
{

    public DataHandler_GenericTO(GenericParserModule gpm, ParserMgr parserMgr, Callback cb, String name)
            throws ParserNotFoundException
    {
        super(gpm, parserMgr, cb, name);

    }

	protected final void joinData()
	{
        // All parsed data is read before removeAllData runs, because that call clears the source
        // the new list is built from.
        List dps = m_Parser.getValueForAllDataKeys();
        List newDps = null;

        if (dps != null && dps.size()>0)
        {
            newDps = new ArrayList();

            for (int x=0;x<dps.size();x++)
            {
	            DataPath propValue = (DataPath)dps.get(x);
	
	            // indexOf matches any key containing propertyValue, not only the exact name.
	            if (propValue.getDataKeyName().indexOf("propertyValue") >= 0)
	            {
            		// The property name is looked up under the same record and primary key as its
            		// value, so each value pairs with the property parsed beside it.
            		DataPath prop = m_Parser.getValue(propValue.getRecordName(), propValue.getPrimaryKeyName(),
        	                    "property");
	                // The new path carries the record name twice, and the property's value becomes
	                // the key. The original primary key is dropped, so all pairs of one record
	                // merge into one row. For example, property MAXSESSIONS with propertyValue 25
	                // becomes key MAXSESSIONS with value 25.
	                newDps.add(new DataPath(propValue.getRecordName(), propValue.getRecordName(),
	                        prop.getValue(), propValue.getValue()));
	            	
	            }
	        }

            // If no key matched propertyValue, the data is cleared here and nothing is added back.
            m_Parser.removeAllData();

            Iterator it = newDps.iterator();
            DataPath newDp = null;
            while (it.hasNext())
            {
            	newDp = (DataPath)it.next();
            	m_Parser.addValue(newDp.getRecordName(), newDp.getPrimaryKeyName(), newDp.getDataKeyName(), newDp.getValue(), false);
            }
        }
	}
}

/*
 * Writes a map of bootstrap records into the XML persistor named lgtbootstrapinfo. It writes one
 * root element tagged with the local host name. Under the root, each map entry becomes a
 * bootstrapInfoSet holding six Field elements, each with a name and a value attribute. The
 * document is started, filled and ended within one call.
 */
package mod.sys.backup.legato;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.xml.XmlPersistor;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/* Writes Legato bootstrap information to an XML document. */
public class LegatoGenerateBootstrapXml implements LegatoXMLConstants
{
     /**
      * Created on the first getInstance call and reused after that; the constructor does no work.
      */
     static LegatoGenerateBootstrapXml singleton;
     public static final String LGT_BOOTSTRAP_XML = "lgtbootstrapinfo";

    public LegatoGenerateBootstrapXml() throws Exception
    {
    }

	public static LegatoGenerateBootstrapXml getInstance () throws Exception
	{
		if (singleton == null)
		{
			singleton = new LegatoGenerateBootstrapXml();
		}
		return singleton;
	}
    
    /**
     * Returns false only for a null map. An empty map still produces a root element with no sets
     * and returns true.
     */
    public boolean generateLEGBootstrapXML (HashMap bootstrapMap) throws Exception
    {
    	boolean bootstrapxmlGenerated = false;
    	XmlPersistor xml = null;
    	
    	if (bootstrapMap != null){

    		xml = Module.getPersistorProvider().getXmlPersistor(LGT_BOOTSTRAP_XML);
    		xml.startDocument();

 			// write start element
    		Map atts = new HashMap();
    		// InetAddress.getLocalHost can throw UnknownHostException, which propagates out of
    		// this method before any set is written.
    		atts.put("hostname", InetAddress.getLocalHost().getHostName());
    		xml.writeStartElement("bootstrapInfo", atts);

    		// write sub element
    		Set bootstrapKeys = bootstrapMap.keySet();
    		Iterator keyIterator = bootstrapKeys.iterator();
    		// The sets appear in HashMap key order, which is not the order in which entries were
    		// inserted.
    		while(keyIterator.hasNext()) {
    			String boostrapInfoKey = (String) keyIterator.next();
    			// Each value must be a LegatoBootstrapInfo and each key a String, or the casts
    			// throw ClassCastException.
    			LegatoBootstrapInfo bootstrapInfo = (LegatoBootstrapInfo)bootstrapMap.get(boostrapInfoKey);

    			xml.writeStartElement("bootstrapInfoSet");
    			//write sub-sub element
    			Map fieldAtts = new HashMap();
    			fieldAtts.put("name", "time");
    			fieldAtts.put("value", bootstrapInfo.getTimestamp());
    			xml.writeStartElement("Field", fieldAtts);
    			xml.writeEndElement("Field");

    			//write sub-sub element
    			fieldAtts.clear();
    			fieldAtts.put("name", "bootstrapSsid");
    			fieldAtts.put("value", bootstrapInfo.getSsid());
    			xml.writeStartElement("Field", fieldAtts);
    			xml.writeEndElement("Field");

    			//write sub-sub element
    			fieldAtts.clear();
    			fieldAtts.put("name", "bootstrapSavesetLevel");
    			fieldAtts.put("value", bootstrapInfo.getLevel());
    			xml.writeStartElement("Field", fieldAtts);
    			xml.writeEndElement("Field");

    			//write sub-sub element
    			fieldAtts.clear();
    			fieldAtts.put("name", "startingFileNumber");
    			fieldAtts.put("value", bootstrapInfo.getFile());
    			xml.writeStartElement("Field", fieldAtts);
    			xml.writeEndElement("Field");

    			//write sub-sub element
    			fieldAtts.clear();
    			fieldAtts.put("name", "startingRecordNumber");
    			fieldAtts.put("value", bootstrapInfo.getRecord());
    			xml.writeStartElement("Field", fieldAtts);
    			xml.writeEndElement("Field");

    			//write sub-sub element
    			fieldAtts.clear();
    			fieldAtts.put("name", "volumeName");
    			fieldAtts.put("value", bootstrapInfo.getVolume());
    			xml.writeStartElement("Field", fieldAtts);
    			xml.writeEndElement("Field");
    			fieldAtts.clear();

    			xml.writeEndElement("bootstrapInfoSet");
    		}

    		// The root must be closed before endDocument, matching the start order.
    		xml.writeEndElement("bootstrapInfo");
    		xml.endDocument();
    		bootstrapxmlGenerated = true;
    	}
    	return bootstrapxmlGenerated;
    }

}

package mod.sys.backup.util;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.xml.XmlPersistor;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This class provides methods used for writing file data into XML format
 */
public class OutputFileUtil {
	private static Logger m_logger = Logger.getLogger( OutputFileUtil.class.getName() );

	/**
	 * Extension for output files
	 */
	public final static String FILE_EXT = ".out";

	/**
	 * writes the data from a Data object to the buffer
	 *
	 * @param sarData Data
	 * the file stats information
	 * @param sb StringBuffer
	 * the buffer to add xml data into
	 */
	public static void writeData( Data sarData, StringBuffer sb ) {
		// Writes one element named by getName(). Each item of the map's entry set that is itself a
		// Data becomes a nested child element through recursion; every other item is handed to
		// XMLUtil.addField as a Map.Entry.
		Map data = sarData.getData();
		sb.append( '<' );
		sb.append( sarData.getName() );
		if ( sarData instanceof RichData ) {
			RichData rData = (RichData) sarData;
			// Only RichData gets an id attribute, and its value goes through cleanForXML. The
			// element name itself is appended as it stands.
			sb.append( " id=\"" + XMLUtil.cleanForXML( rData.getIdName() ) + '"' );
		}

		sb.append( ">" );
		sb.append( '\n' );

		Set entrySet = data.entrySet();
		Iterator setIter = entrySet.iterator();
		while ( setIter.hasNext() ) {

			Object nextObj = setIter.next();

			if ( nextObj instanceof Data ) {
				// We need to nest RichDatas within datas.
				writeData( (Data) nextObj, sb );
			} else {
				// Any item that is not a Data must be a Map.Entry, or this cast throws
				// ClassCastException.
				Map.Entry entry = (Map.Entry) ( Map.Entry ) nextObj;
				XMLUtil.addField( sb, entry );
			}

		}

		sb.append( '<' );
		sb.append( '/' );
		sb.append( sarData.getName() );
		sb.append( '>' );
		sb.append( '\n' );
	}

	/**
	 * writes the data in dataList to the hard drive in XML format
	 *
	 * @param dataList List
	 * list containing Data objects (or RichData objects)
	 * @param fileName String
	 * the name of the file to persist the data contained in dataList to
	 * @param rootEleName
	 * the name of the root XML element
	 */
	public static void write2Harddrive( List dataList, String fileName, String rootEleName ) {
		StringBuffer sb = new StringBuffer();
		// The root time attribute holds epoch milliseconds taken once, before any child is
		// written.
		long time = System.currentTimeMillis();
		sb.append( '<' );
		sb.append( rootEleName );
		sb.append( ' ' );
		XMLUtil.addHostName( sb );
		sb.append( " time=\"" );
		sb.append( time );
		sb.append( "\">\n" );

		// Items that are neither RichData nor Data are skipped without notice. An empty list still
		// produces an empty root element.
		Iterator iter = dataList.iterator();
		while ( iter.hasNext() ) {
			Object nextObj = iter.next();
			if ( nextObj instanceof RichData ) {
				RichData nextData = (RichData) nextObj;
				writeData( nextData, sb );
			} else if ( nextObj instanceof Data ) {
				Data nextData = (Data) nextObj;
				writeData( nextData, sb );
			}
		}

		sb.append( '<' );
		sb.append( '/' );
		sb.append( rootEleName );
		sb.append( '>' );
		sb.append( '\n' );

		String xmlStr = sb.toString();

		write2Harddrive( xmlStr, fileName );
	}

	/**
	 * Persists the data contained in xmlFileStr to the hard drive using the XML persistor
	 * supplied by the module's persistor provider
	 *
	 * @param xmlFileStr String
	 * the data that is to be written out to the hard drive
	 * @param fileName String
	 * the name of the file to write the data to
	 */
	public static void write2Harddrive( String xmlFileStr, String fileName ) {
		m_logger.debug( "Persisting XML to disk" );
		XmlPersistor xPersistor = null;
		// A persistor is fetched per file name on every call. startDocument, write, endDocument
		// and close must run in this order.
		xPersistor = Module.getPersistorProvider().getXmlPersistor( fileName );

		xPersistor.startDocument();
		xPersistor.write( xmlFileStr );
		xPersistor.endDocument();
		xPersistor.close();
		m_logger.debug( "Closed XMLPersistor" );
	}

}

package mod.sys.backup.util;

import com.tektools.kernel.config.ConfigurationException;
import com.tektools.kernel.persist.xml.XmlPersistor;

import java.io.IOException;
import java.net.InetAddress;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A set of XML utility methods.
 */
public class XMLUtil
{
    private static Logger m_logger = Logger.getLogger( XMLUtil.class.getName() ); 


    // CONSTANTS
    public static final  int HIGH_PRIORITY_XML = 1;
    public static final int MEDIUM_PRIORITY_XML = 5;
    public static final int LOW_PRIORITY_XML = 9;

    // The following keys need to stay aligned (e.g. xml_vals[0] should correspond to xml_keys[0])
    public static final String[] XML_KEYS = { "&", "<", ">", "\"", "'" };
    public static final String[] XML_VALS = { "&amp;", "&lt;", "&gt;", "&quot;", "&apos;" };
    public static final String[] XML_TEMP = { "*amp*", "*lssthn*", "*grthn*", "*qt*", "*ps*" };
    
 	//Array of illegal XML unicode characters.
    private static String[] invalidChars = {"\u0001", "\u0002", "\u0003", "\u0004", "\u0005", "\u0006", "\u0007", "\b", "\u0010", "\u0011",
    													"\u0012", "\u0013", "\u0014", "\u0015", "\u0016", "\u0017", "\u0018", "\u0019", "\u001b", "\u001c",
    													"\u001d", "\u001e", "\u001f", "\u007f"};    	
    
    
     /**
     * Formatter for dates. Format is "MM/dd/yyyy HH:mm:ss"
     */
    protected static final DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");



	/**
	 * Adds a "hostname" attribute to the specified StringBuffer. There
	 * is no space character before this attribute. The format of the added text
	 * is:  hostname="<host>"
	 *
	 * @param sb  the StringBuffer containing the XML start element (e.g. <xxxx)
	 */
	public static
	void addHostName( StringBuffer sb )
	{
		try
		{
			String hostname = InetAddress.getLocalHost().getHostName();
			sb.append( "hostname=\"" );
			sb.append( hostname );
			sb.append( "\"" );
		} // end try
		catch( IOException ioe )
		{
			m_logger.error( ioe );
		} // end catch
		catch( ConfigurationException ce )
		{
			m_logger.error( ce );
		} // end catch
		return;
	} // end addHostName( StringBuffer )



	public static
	void addHostName( Element element )
	{
		try
		{
			String hostname = InetAddress.getLocalHost().getHostName();
			element.setAttribute( "hostname", hostname );
		} // end try
		catch( IOException ioe )
		{
			m_logger.error( ioe );
		} // end catch
		catch( ConfigurationException ce )
		{
			m_logger.error( ce );
		} // end catch
		return;
	}

	/**
	 * Adds a "time" attribute to the specified element. The format of the added text
	 * is:  time="###"
	 *
	 */
	public static
	void addTimeStamp( Element element )
	{
		long ms = System.currentTimeMillis();
		Date time = new Date( ms );
		element.setAttribute( "time", String.valueOf(ms) );
		return;
	} // end addTimeStamp( Element )

	/**
	 * Adds a "time" attribute to the supplied StringBuffer. There is no space
	 * before this attribute. The format of the added text
	 * is:   time="###"
	 *
	 * @param sb  the StringBuffer containing the XML start element (e.g. <xxxx)
	 */
	public static
	void addTimeStamp( StringBuffer sb )
	{
		long ms = System.currentTimeMillis();
		Date time = new Date( ms );
		sb.append( "time=\"" );
		sb.append( String.valueOf(ms) );
		sb.append( "\"" );
		return;
	} // end addTimeStamp( StringBuffer )



	/**
	 * Adds an XML <Field> element to the supplied StringBuffer. The format is:
	 * <Field name="<name>" value="<value>"/>
	 *
	 * @param sb  the StringBuffer into which to append
	 * @param entry  the Map.Entry containing the name (key) and value (element)
	 */
	public static
	void addField( StringBuffer sb, Map.Entry entry )
	{
		sb.append( "    <Field " );
		sb.append( "name=\"" );
		sb.append( (String)entry.getKey() );
		sb.append( "\" value=\"" );
		// floats and doubles are written without grouping, NaN as 0.0
		Class clss = entry.getValue().getClass();
		if( clss == java.lang.Float.class )
		{
			double v = ((Float)entry.getValue()).doubleValue();
			if( Double.isNaN( v ) )
                sb.append( "0.0" );
            else
            {
                NumberFormat formatter = NumberFormat.getNumberInstance();
                formatter.setGroupingUsed( false );
                String str = formatter.format( v );
                sb.append( str );
            }
		}
		else if ( clss == java.lang.Double.class )
		{
			double v = ((Double)entry.getValue()).doubleValue();
			if( Double.isNaN( v ) )
                sb.append( "0.0" );
            else
            {
                NumberFormat formatter = NumberFormat.getNumberInstance();
                formatter.setGroupingUsed( false );
                String str = formatter.format( v );
                sb.append( str );
            }
        }
		else
		{
			String tmp = entry.getValue().toString();
			tmp = cleanForXML( tmp );
			sb.append( tmp );
        }
		sb.append( "\"/>\n" );
		return;
	}

	/**
	 * Adds an XML <Field> element to the supplied StringBuffer. The format is:
	 * <Field name="<name>" value="<value>"/>. Takes 2 strings.
	 *
	 * @param sb  the StringBuffer into which to append
	 * @param name  the name (key) 
     * @param value the value
	 */
	public static
	void addField( StringBuffer sb, String name, String value )
	{
		sb.append( "    <Field name=\"" );
		sb.append( name );
		sb.append( "\" value=\"" );
		sb.append(cleanForXML(value));
		sb.append( "\"/>\n" );
	}

	/**
	 * Adds a Disk related XML <DiskField> element to the supplied StringBuffer.
	 * The format is:  <DiskField name="<name>" value="<value>"/>
	 *
	 * @param sb  the StringBuffer into which to append
	 * @param entry  the Map.Entry containing the name (key) and value (element)
	 */
	public static
	void addDiskField( StringBuffer sb, Map.Entry entry )
	{
		sb.append( "    <DiskField " );
		sb.append( "name=\"" );
		sb.append( (String)entry.getKey() );
		sb.append( "\" value=\"" );
		sb.append( cleanForXML(entry.getValue().toString()));
		sb.append( "\"/>\n" );
	}



	/**
	 * Adds a Partition related XML <PartitionField> element to the supplied StringBuffer.
	 * The format is:  <PartitionField name="<name>" value="<value>"/>
	 *
	 * @param sb  the StringBuffer into which to append
	 * @param entry  the Map.Entry containing the name (key) and value (element)
	 */
	public static
	void addPartitionField( StringBuffer sb, Map.Entry entry )
	{
		sb.append( "    <PartitionField " );
		sb.append( "name=\"" );
		sb.append( (String)entry.getKey() );
		sb.append( "\" value=\"" );
		sb.append( cleanForXML(entry.getValue().toString()));
		sb.append( "\"/>\n" );
	}

    /**
     * Adds a CLARiiON ID tag (like ck..., wa_id...) and a tag value (like 111..). 
     * 
     * eg <tag name>="<tag value>"
     * 
     * @param sb
     * @param clarIDTagName Id like wa_id, ck_id,..
     * @param clarIdTagValue Value of the above id.
     */
    public static void addClarIdField(StringBuffer sb, String clarIDTagName, String clarIdTagValue) 
    {
        
            sb.append( clarIDTagName + "=" );
            sb.append("\"" + cleanForXML(clarIdTagValue) + "\" ");
    }
    
    
    /**
     * Adds an XML Field element to the supplied StringBuffer. 
     * The format is:
     * <Field name="<name>" value="<value>"/>. Takes 2 strings. See comment for addField.
     */
    public static void addClarField(StringBuffer sb, String name, String value) 
    {
        sb.append( "<Field name=\"" );
		sb.append( name );
		sb.append( "\" value=\"" );
		sb.append(cleanForXML(value));
		sb.append( "\"/>\n" );
        
    }

    /**
     * gets the value inside a Tag
     */
    public static String getFirstValue(Element ele, String tagName) {
        NodeList nodes = ele.getElementsByTagName(tagName);
        for (int i=0; i< nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element) {
                Node subNode = node.getFirstChild();
                if (subNode != null) {
                    return subNode.getNodeValue();
                }
                else break;
            }
        }
        return "";
    }

/**
 * gets the first instance of tagName in tree below Element Node "ele"
 */
public static Element getFirstElement( Element ele, String tagName)
{
    NodeList nl=ele.getElementsByTagName( tagName);
    
    for ( int i=0; i< nl.getLength(); i++) 
    {
        Node n= nl.item( i);
        if( n instanceof Element)
        {
            Element e= (Element)n;
            if( e.getTagName().equals( tagName) )
                return e;
        }
    }
    return null;
}

 /**
  * This method is used to get the node by tagName from the current Node.
  * 
  * @param currentNode - The current node, in which to look for the matching tagName
  * @param nodeName - The name of the node to look for
  * @return Node - The matching node
  */
 public static Node getElementByTagName(Node currentNode, String nodeName){

     NodeList nodeList = currentNode.getChildNodes();
     Node matchingNode = null;
     
     for (int i=0;i<nodeList.getLength();i++){
         
         Node tempNode = nodeList.item(i);
         
         if (tempNode.getNodeName().equals(nodeName)){
             
             matchingNode = tempNode;
             break;
             
         }
     }
     
     return matchingNode;
     
 }

 /**
  * This method is used to get the attribute's value of the given node
  * 
  * @param currentNode - The node whose attribute's values are to be obtained
  * @param attributeName - The name of the attribute
  * @return String - A string representing the value of the attribute
  */
 public static String getAttributeValue(Node currentNode,String attributeName){

     String attValue = null;
     
     if (currentNode.hasAttributes()){
         
         NamedNodeMap nnm = currentNode.getAttributes();
         Node attNode = nnm.getNamedItem(attributeName); 
         if (attNode != null)
             attValue = attNode.getNodeValue();
         
     }

     return attValue;
     
 }
 
    public static String cleanForXML(String original)
    {
        String retVal = original;
        for (int x = 0; x < XML_KEYS.length; x++)
        {
            if (retVal!=null)
                retVal = StringUtil.replaceString(retVal, XML_VALS[x],XML_TEMP[x],0);
        }

        for (int x = 0; x < XML_KEYS.length; x++)
        {
            if (retVal!=null)
                retVal = StringUtil.replaceString(retVal, XML_KEYS[x],XML_TEMP[x],0);
        }

        for (int x = 0; x < XML_KEYS.length; x++)
        {
            if (retVal!=null)
                retVal = StringUtil.replaceString(retVal, XML_TEMP[x],XML_VALS[x],0);
        }
        
        return retVal;
    }

    /**
     * Removes the starting XML instructions (prologue) if any.
     * @param inputXmlStr input xml text.
     * @return string without XML instruction part.
     */
    public static String removeInstruction(String inputXmlStr) {
        if(inputXmlStr==null) return null;
        String trimedStr = inputXmlStr.trim();
        if(trimedStr.startsWith("<?")) {
            int posi = trimedStr.indexOf('>');
            return trimedStr.substring(posi+1);
        }
        return trimedStr;
    }
    
    /**
     * Returns an xml element containing the tag name and its attributes. Adds a new line as well.
     * @param tagName
     * @param text
     * @param attr any attributes in (key,value) pair
     * @return
     */
    public static String generateElementStr(String tagName, String text, Hashtable attr)
    {
        StringBuffer sb = new StringBuffer();
        // tag name
        sb.append('<');
        sb.append( tagName);
        // attributes
        if(attr!=null)
        {
            for(Enumeration keys = attr.keys(); keys.hasMoreElements(); )
            {
                String key = (String)keys.nextElement();
                sb.append(' ');
                sb.append(key);
                sb.append('=');
                sb.append('"');
                sb.append( attr.get(key).toString());
                sb.append('"');
            }
        }
        if(text!=null)
        {
            // crlf
            sb.append('>');
            sb.append('\n');
            // data
            sb.append( text);
            // crlf
            sb.append('\n');
            // close tag
            sb.append('<');
            sb.append('/');
            sb.append( tagName);            
            sb.append('>');
        }
        else
        {
            sb.append('/');
            sb.append('>');
        }
        // crlf
        sb.append('\n');
        // return str
        return sb.toString();
    }
    
    //Replace any UNICODE characters not allowed in XML.
	public static String cleanForUnicodeCharacters(String value) 
	{
		try
		{
			for (int x = 0; x < invalidChars.length; x++)
			{
				value = StringUtil.replaceString( value, invalidChars[x], "", 0);
			}
		}		
		catch(Exception e)
		{
    		m_logger.info("NsrFileParser.cleanForUnicodeCharacters() Exception caught --> " + e.getMessage());

    		m_logger.error(e);
		}
		return value;
	}
	
	
	public static void addEmptyFieldElement(XmlPersistor xmlPersistor, String fieldName, String fieldValue) 
	{
		//Field tag has two attributes, name and value ... so place them into the attribute hashtable.
		Map elementAttributesMap = new Hashtable();
		elementAttributesMap.put("name", fieldName);
		elementAttributesMap.put("value", fieldValue);
		
		xmlPersistor.writeEmptyElement("Field", elementAttributesMap);
	}	
    
    public static void main( String[] argv)
    {
        Hashtable table= new Hashtable();
        table.put( "t1", "something 1");
        table.put( "t2", new Integer( 123));
        table.put( "t3", new Float( 121));
        System.out.println( generateElementStr( "Test", null, table));
        
        // Test XML clean replacements
        String temp = "aspx_view=msdn&st=a&s=1&c=0&qu=conditional+compilation";
		String temp1 = XMLUtil.cleanForXML(temp);
		System.out.println("Before-->"+temp);
		System.out.println("After--->"+temp1);	
    }


}

package mod.sys.backup.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Serializes the declared fields of objects into an xml document.
 */
public class GeneralStorageProfilerXmlSerializer {
                                                     
    /** the string representing the root element of the xml file */ 
    protected String rootEleString_;
    
    /** the string representing the given element */
    protected String elementString_;
    
    /** the identifier for elements in the document */
    protected String identifier_;
    
    /** document from which the given obj for xml serialization will be added to */
    protected Document doc_;
    
    /** 
     * root element under which the object elements are appended
     */
    protected Element docElement_;
    
    /** document builder to create elements */
    protected DocumentBuilder builder_;
    
    /** 
     * fields already cached
     */
    protected Hashtable fieldsAlreadyCached_ = new Hashtable();
    
    /**
     * Creates the xml document to be added to. It constructs a 
     * DocumentBuilder to do this and initalizes all the needed feilds.
     *
     * @param   rootEleStr the string representing the root element of the xml file
     * @param   elementString the string representing the given element
     * @param   identifier the identifier for elements in the document
     *
     * @throws  IOException declared for callers
     * @throws  ParserConfigurationException if the document builder cannot be
     *          configured as specified
     * @throws  SAXException declared for callers
     */
    public GeneralStorageProfilerXmlSerializer(String rootEleStr, String elementString, String identifier)
                                                         throws IOException, 
                                                         SAXException, 
                                                         ParserConfigurationException
    {
        rootEleString_ = rootEleStr;
        elementString_ = elementString;
        identifier_ = identifier;

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        builder_ = factory.newDocumentBuilder();
        doc_ = builder_.newDocument();
        
        /* root element, stamped with the creation time */
        docElement_ = doc_.createElement(rootEleString_);
        // The time is the construction time in epoch milliseconds, not the time of any addObject
        // call.
        docElement_.setAttribute("time", String.valueOf(System.currentTimeMillis()));
        doc_.appendChild(docElement_);
    }
                                                     
    /**
     * Add given obj to xml doc representation.                                             
     *
     * @param   obj object to add.                                                                                      
     */
    public void addObject (Object obj)
    {
        // Each call adds one element under the root, even for an object with no fields.
        Element ele = doc_.createElement(elementString_);
        docElement_.appendChild(ele);
        
        /* for general obj introspection we use java reflection api */
        Class objCls = obj.getClass();
        
        // This loop only looks for "get" names and does nothing with them; getters have no effect
        // on the output.
        Method [] methods = objCls.getDeclaredMethods();
           
        // for methods
        for (int i = 0; i < methods.length; i++)
        {
            String methodName = methods[i].getName();
            if (methodName.startsWith("get"))
            {
           }
        }
        
        //-----------------------------------------------------------------------------------------------------
        
        // get class declared fields only
        Field [] fields = objCls.getDeclaredFields();
        
        
        // for fields
        for (int i = 0; i < fields.length; i++)
        {
            // Each field gets a "Field" element carrying its name; a value attribute is added only
            // for supported types.
            Element fieldEle = doc_.createElement("Field");
            fieldEle.setAttribute("name", fields[i].getName());
            
            Class fieldType = fields[i].getType();
            fields[i].setAccessible(true);
            
            if(fieldType.equals(int.class))
            {
                try
                {
                    // Non-public fields are made accessible above, so getInt can read their
                    // values.
                    fieldEle.setAttribute("value", 
                                          String.valueOf(fields[i].getInt(obj)));
                }
                catch (IllegalAccessException exception)
                {
           
                }
            }
            
            if(fieldType.equals(float.class))
            {
                // Floats go through StringUtil, so their text can differ from the String.valueOf
                // used for double.
                try
                {
                    /* floats are converted to a string through StringUtil */
                    fieldEle.setAttribute("value", 
                                          StringUtil.convertFloat(
                                                    fields[i].getFloat(obj)));
                }
                catch (IllegalAccessException exception)
                {
            
                }
            }
            
            if(fieldType.equals(double.class))
            {
                try
                {
                    fieldEle.setAttribute("value", 
                                          String.valueOf(fields[i].getDouble(obj)));
                }
                catch (IllegalAccessException exception)
                {
            
                }
            }
            
            if(fieldType.equals(char.class))
            {
                try
                {
                    fieldEle.setAttribute("value",
                                          String.valueOf(fields[i].getChar(obj)));
                }
                catch (IllegalAccessException exception)
                {
            
                }
            }
            
            if(fieldType.equals(byte.class))
            {
                try
                {
                    fieldEle.setAttribute("value",
                                          String.valueOf(fields[i].getByte(obj)));
                }
                catch (IllegalAccessException exception)
                {
            
                }
            }
            
            if(fieldType.equals(boolean.class))
            {
                try
                {
                    fieldEle.setAttribute("value",
                                          String.valueOf(fields[i].getBoolean(obj)));
                }
                catch (IllegalAccessException exception)
                {
            
                }
            }
            
            if(fieldType.equals(short.class))
            {
                try
                {
                    fieldEle.setAttribute("value",
                                          String.valueOf(fields[i].getShort(obj)));
                }
                catch (IllegalAccessException exception)
                {
            
                }
            }
            
            if(fieldType.equals(long.class))
            {
                try
                {
                    fieldEle.setAttribute("value",
                                          String.valueOf(fields[i].getLong(obj)));
                }
                catch (IllegalAccessException exception)
                {
            
                }
            }
            
            // reference types
            if(fieldType.getName().equals("java.lang.String"))
            {
                try
                {
                   Object valueObj  = fields[i].get(obj);
                   
                   if(valueObj != null)
                   {
                       fieldEle.setAttribute("value",
                                              String.valueOf(valueObj.toString()));
    
                   }
                   else
                   {
                       // A null String is written as an empty value, which reads the same as an
                       // empty string.
                       fieldEle.setAttribute("value",
                                             "");
                   }
                }
                catch (IllegalAccessException exception)
                {
            
                }
            }
            
            if(fieldType.getName().equals("java.lang.Float"))
            {
                try
                {
                   Object valueObj  = fields[i].get(obj);
                   
                   // null values are left out of the document
                   if(valueObj == null)
                   {
                       // The continue skips the appendChild at the end of the loop, so the field
                       // has no element at all, not even a name.
                       continue;
                   }
                   fieldEle.setAttribute("value",
                                          valueObj.toString());
                }
                catch (IllegalAccessException exception)
                {
            
                }
            }
            
            if(fieldType.getName().equals("java.lang.Integer"))
            {
                try
                {
                   Object valueObj  = fields[i].get(obj);
                   if(valueObj == null)
                   {
                       continue;
                   }
                   fieldEle.setAttribute("value",
                                          valueObj.toString());
                }
                catch (IllegalAccessException exception)
                {
            
                }
            }
            
            
            
            // Types not handled above, such as arrays and other objects, still get an element with
            // a name and no value.
            ele.appendChild(fieldEle);
        }
    }
    
    /**
     * Returns doc generated by this class.                         
     *
     * @return   doc
     */
    public Document getDocument()
    {
        return doc_;
    }
    
    /**
     * Returns doc generated by this class as a string.
     *
     * @param  xs the serializer holding the document.
     *
     * @return   doc string
     * @exception  IOException if writing the document fails
     */
    public static String toXmlString(GeneralStorageProfilerXmlSerializer xs) throws IOException
    {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        Writer writer = new Writer(true);
        // The platform default encoding is declared and used for the bytes.
        writer.setOutput(bo, System.getProperty("file.encoding"));
        
        writer.write(xs.getDocument());
        byte[] bytes = bo.toByteArray();
        // Decoding with the default charset matches the encoding used for writing, so characters
        // round-trip unless the property changes in between.
        String xmlStr = new String(bytes);
        bo.close ();
        
        return xmlStr;
    }
}

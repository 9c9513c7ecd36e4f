package mod.sys.backup.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler used to check files containing xml data.
 */
public class XMLValidator extends DefaultHandler
{
    private static Logger m_logger = Logger.getLogger( XMLValidator.class.getName() );
    private static String CN = "XMLValidator.";
    // The singleton instance of XMLValidator
    private static XMLValidator m_XMLChecker;
    // Extension to add to invalid xml files when renaming them
    public static String INVALID_EXT = ".invalid";
    // Stores the data associated with an XML element
    private StringBuffer m_ElementData;
    // Time stamp appended to renamed file names
    private long m_Now;

    /**
     * Constructs the default instance and creates the element data buffer.
     */
    private XMLValidator()
    {
        m_logger.info( CN + "cstr(): XMLValidator created" );
        m_ElementData = new StringBuffer();
    } // end cstr


    /**
     * Returns the singleton instance of the XMLValidator class.
     * @return the singleton instance of the XMLValidator class.
     */
    public synchronized static XMLValidator getInstance()
    {
        // Lazily created under the class lock. Every caller shares this one instance and its
        // element buffer, so parses through it should not overlap.
        if( m_XMLChecker == null )
        {
            m_XMLChecker = new XMLValidator();
        } // end if
        return m_XMLChecker;
    }     // end getInstance()

    /**
     * Reports whether the specified file contains valid xml data. Every file is currently reported as valid.
     * @param filename the name of the file to check
     * @param isRootElementAdded whether the root tag has already been added
     * @return always true
     */
    public boolean validateFile( String filename, boolean isRootElementAdded )
    {
        return true;
    } // end validateFile()


    public void startDocument()
    {
        // A fresh buffer per document keeps text from a previous parse out of this one.
        m_ElementData = new StringBuffer();
    } // end startDocument()


    public void endDocument()
    {
    } // end endDocument()


    public void startElement( String url, String localName, String qname, Attributes attributes )
    {
        // The buffer is cleared at every start tag, so it holds only text seen since the most
        // recent start tag.
        m_ElementData.setLength( 0 );
    } // end startElement()


    public void endElement( String url, String localName, String qname )
    {
    } // end endElement()


    public void error( SAXParseException saxe )
    {
        // Logged only, not rethrown, so parsing continues past recoverable errors.
        m_logger.info( CN + "error: SAXException caught-->" + saxe.getMessage() );
    } // end error()


    public void fatalError( SAXParseException saxe )
    {
        // DefaultHandler would throw here. This override only logs, so the parser decides whether
        // to stop.
        m_logger.info( CN + "fatalError: SAXException caught-->" + saxe.getMessage() );
    } // end error()


    /**
     * Is: Receive notification of character data.
     * <p>The Parser will call this method to report each chunk of
     * character data.  SAX parsers may return all contiguous character
     * data in a single chunk, or they may split it into several
     * chunks; however, all of the characters in any single event
     * must come from the same external entity, so that the
     * Locator provides useful information.</p>
     *
     * <p>The application must not attempt to read from the array
     * outside of the specified range.</p>
     *
     * <p>Note that some parsers will report whitespace using the
     * ignorableWhitespace() method rather than this one (validating
     * parsers must do so).</p>
     *
     * @param ch The characters from the XML document.
     * @param start The start position in the array.
     * @param length The number of characters to read from the array.
     * @see #ignorableWhitespace
     * @see org.xml.sax.Locator
     */
    public void characters( char[] ch, int start, int length )
    {
        // The following line included for debugging purposes
        String str = new String( ch );
        // SAX may split one element's text into several chunks, so each chunk is appended. Only
        // ch[start] to ch[start+length-1] belongs to this event.
        m_ElementData.append( ch, start, length );
    } // end characters()


    /**
     * Validates the file, passing true as the root-tag-added flag of validateFile(fileName, rootWrapperTagAdded).
     * @param filename - name of the file that should be validated.
     */
    public boolean validateFile( String filename )
    {
        return validateFile( filename, true );
    } // end validateFile(String)


    /**
     * Renames the given File to its absolute path plus the m_Now long plus ".invalidXML".
     * @param file represents the File we want to rename (usually the xml file in question).
     * @return always false
     */
    public boolean renameInvalidFile( File file )
    {
        boolean retVal = false;
        if( file.exists() )
        {
            // With m_Now 1700000000000, "/data/a.xml" becomes
            // "/data/a.xml1700000000000.invalidXML".
            File newFileName = new File( file.getAbsolutePath() + m_Now + ".invalidXML" );
            // renameTo reports failure through its return value rather than an exception, and the
            // file then stays where it was.
            boolean success = file.renameTo( newFileName );
			if(!success)
			{
				m_logger.info(CN+"renameInvalidFile(): Failed to rename file (" + file.getAbsolutePath() + ") to-->" + newFileName.getAbsolutePath());
			}
			else
			{
				m_logger.info(CN+"validateFile(): Renamed invalid xml file (" + file.getAbsolutePath() + ") to-->" + newFileName.getAbsolutePath());
			}	
        } // end if
        // This value does not reflect whether the rename succeeded.
        return retVal;
    } // end renameInvalidFile()
    
    
    public static void main( String[] args )
    {
        System.out.println( "Starting validation" );
        try
        {
            String dir = "d:\\MyWork\\Vendor\\customers\\samplecustomer\\fa";

            File faDir = new File( dir );
            String[] files = faDir.list();
            // File.list() returns null when the path is not a directory or cannot be read.
            if( files != null )
            {
                m_logger.info( "XMLValidator.main(): Num of files to check-->" + files.length );
                System.out.println( "   Num of files to check-->" + files.length );
                for( int x = 0; x < files.length; x++ )
                {
                    // Passes false because files read straight from the directory have no root
                    // wrapper yet.
                    boolean valid = XMLValidator.getInstance().validateFile( dir + File.separator + files[ x ], false );
                    m_logger.info( "XMLValidator.main():   checked file (" + files[ x ] + ") if valid-->" + valid );
                } // end for
            }
            System.out.println( "Done w/ validation" );
        }         // end try
        catch( Exception e )
        {
            m_logger.info( "XMLValidator.main(): exception caught-->" + e.toString() );
            m_logger.error( e );
        }         // end catch
    }
	
	private File[] addUniqueTags(File file)
	{
		 /* Wraps the file content in a root element so that the parser
		 * sees a single document root. The original file is kept with an
		 * ".orig" extension and the wrapped copy is written to a ".validate" file. */

		String beginTag = "<TT_RootTag_TT>";
		String endTag = "</TT_RootTag_TT>";
		// For "/data/a.xml" the copy is "/data/a.xml" + m_Now + ".validate" and the original
		// becomes "/data/a.xml.orig".
		File fileToTest = new File(file.getAbsolutePath() + m_Now + ".validate");
		File origFile = new File(file.getAbsolutePath() + ".orig");
        // Order is fixed for callers: [0] is the wrapped copy and [1] is the renamed original.
        File[] files = {fileToTest, origFile};
		
		if (file.exists())
		{
			//Remove the old file if it exists from previous runs
			if (origFile.exists())
			{
				m_logger.info(CN+"addUniqueTags(): Deleting temp file holder-->" + origFile.getName());
				if (!origFile.delete())
				{
					m_logger.info(CN+"addUniqueTags():    Failed to delete temp file holder-->" + origFile.getName());
				}
			}
			
			//Rename the original file with .orig extension
			boolean wasRenameSuccessful = file.renameTo(origFile);
			
			// If the rename fails, nothing is copied, the input file keeps its name and the method
			// returns null.
			if (wasRenameSuccessful)
			{
				BufferedReader in = null;
				PrintWriter out = null;
				
				try
				{
					//Read in the original file
					in = new BufferedReader(new FileReader(origFile));
					//Write out the new file
					out = new PrintWriter(new BufferedWriter(new FileWriter(fileToTest.getAbsolutePath(), false)),true);
					//Write out the head of the new file
					out.write(beginTag);
					//Read file data in 4K chunks
					int readLimit = 4096;
					char[] chars = new char[readLimit];
					//Read the data from the file
					int charsRead = in.read(chars);
					
					// read() returns -1 only at end of stream. Writing exactly charsRead
					// characters keeps a short last chunk from carrying stale array contents.
					while (charsRead != -1)
					{
						//Write out the data from the file
						out.write(chars, 0, charsRead);
						{
							charsRead = in.read(chars);
						}
					}
										
					//Close off our new file
					out.write(endTag);
				}
				catch (IOException ioe)
				{
					// After an IOException the method still returns both files, and fileToTest may
					// then hold only part of the data or lack the end tag.
					m_logger.info(CN+"addUniqueTags(): IOException caught-->" + ioe.getMessage());
				}
				catch (Exception e)
				{
					m_logger.info(CN+"addUniqueTags(): Exception caught-->" + e.getMessage());
					return files; //fileToTest is empty and orig is not, -> setting files = null would cause files to be deleted
				}
				finally
				{
					if (in!=null)
					{
						try
						{
							in.close();
						}
						catch(IOException ioe)
						{	
							m_logger.info(CN+"addUniqueTags(): IO exception caught closing in file-->" + ioe.getMessage());
						}
					}
					if (out!=null)
					{
						//Flush and close the output file
						out.close();
					}
				}

			}
			else
			{
				m_logger.info(CN+"addUniqueTags(): Failed to rename file (" + file.getName() + ") to -->" + origFile.getName());
				m_logger.info(CN+"addUniqueTags():    Setting files array to null");
				//Set the array to null
				files=null;
			}

		}
		// If the input file does not exist, this is the array of two unused paths, not null.
		return files;
	}
	
    
}

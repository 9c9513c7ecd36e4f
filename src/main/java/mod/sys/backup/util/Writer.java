package mod.sys.backup.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Prints a DOM node as XML text. The normal form starts with an XML declaration naming the output
 * encoding (callers that embed the text strip it with XMLUtil.removeInstruction); the canonical
 * form has no declaration. Neither form adds indentation or a document type declaration.
 */
public class Writer {

	private boolean m_Canonical;
	private java.io.Writer m_Out;
	private String m_Encoding = "UTF-8";

	public Writer() {
		this( false );
	}

	/**
	 * @param canonical
	 * true to print without the XML declaration
	 */
	public Writer( boolean canonical ) {
		m_Canonical = canonical;
	}

	/**
	 * Prints to a character stream; the declaration names UTF-8.
	 */
	public void setOutput( java.io.Writer out ) {
		m_Out = out;
		// Resets the encoding so that one left from an earlier byte-stream output is not named in
		// the declaration.
		m_Encoding = "UTF-8";
	}

	/**
	 * Prints to a byte stream in the given encoding.
	 */
	public void setOutput( OutputStream out, String encoding ) throws UnsupportedEncodingException {
		// An unknown encoding throws here, before either field changes, so the previous output
		// stays in place.
		m_Out = new OutputStreamWriter( out, encoding );
		m_Encoding = encoding;
	}

	/**
	 * Prints the node and all below it, then flushes the output.
	 */
	public void write( Node node ) throws IOException {
		try {
			// A new Transformer is made on each call, since a Transformer instance may not be used
			// by several threads at once.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty( OutputKeys.METHOD, "xml" );
			transformer.setOutputProperty( OutputKeys.ENCODING, m_Encoding );
			transformer.setOutputProperty( OutputKeys.INDENT, "no" );
			transformer.setOutputProperty( OutputKeys.OMIT_XML_DECLARATION, m_Canonical ? "yes" : "no" );
			transformer.transform( new DOMSource( node ), new StreamResult( m_Out ) );
		} catch ( TransformerException te ) {
			IOException ioe = new IOException( "unable to print the XML node" );
			ioe.initCause( te );
			throw ioe;
		}
		// The flush pushes the characters buffered by OutputStreamWriter into the byte stream; the
		// stream is not closed.
		m_Out.flush();
	}
}

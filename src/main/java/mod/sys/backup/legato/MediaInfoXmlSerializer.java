/*
 * Builds an in-memory DOM tree that collects media records. The constructor creates a document
 * whose root element is stamped with the creation time. Each buildMediaInfo call appends one
 * MediaInfo child holding a flat list of Name/value Field elements read from a MediaInfo object.
 * Calls can repeat any number of times, so the tree grows with every record. getDocument hands out
 * that same live tree, and the caller decides when and how to write it out.
 */
package mod.sys.backup.legato;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import mod.sys.backup.util.XMLUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class MediaInfoXmlSerializer implements DbFieldNames  
{
   /**
    * Owns every node this class creates; elements must come from this document's createElement,
    * because DOM rejects appending a node made by another document.
    */
   protected Document doc_;
   /**
    * Root element; every record built later is appended here, so it must exist before
    * buildMediaInfo runs.
    */
   protected Element docElement_;
   protected DocumentBuilder builder_;
   
   /**
    * Creates the empty document and its root up front, so the object can take records as soon as
    * construction succeeds; a parser configuration failure surfaces here as
    * ParserConfigurationException.
    */
   public MediaInfoXmlSerializer() throws IOException, SAXException, ParserConfigurationException
   {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      builder_ = factory.newDocumentBuilder();
      doc_ = builder_.newDocument();
      docElement_ = doc_.createElement("MediaInfomation");
      // Milliseconds since the epoch as a decimal string, taken once at construction, so it marks
      // when the collection began rather than when any record was added.
      docElement_.setAttribute("time", String.valueOf(System.currentTimeMillis()));
      doc_.appendChild(docElement_);
   }
   
   /**
    * Appends one record to the root and returns the same element, already attached, so callers can
    * add more children to it; the Field order written below is the order readers of the tree will
    * see.
    */
   public Element buildMediaInfo(MediaInfo mediaInfo)
   {
      // A null record is rejected before any node is created, so the tree is left unchanged.
      if(mediaInfo == null)  throw new IllegalArgumentException();
      
      Element mediaInfoEle = doc_.createElement("MediaInfo");
      // Only the volume attribute goes through XMLUtil.cleanForXML; the Field values below are
      // converted with String.valueOf alone.
      mediaInfoEle.setAttribute("volume", XMLUtil.cleanForXML(mediaInfo.getVolume()));
      
      // The record is attached before its fields are filled in; since the element is live,
      // children appended afterwards still appear in the document.
      docElement_.appendChild(mediaInfoEle);
      
      // Every field follows one pattern: create a Field element, set Name to the key and value to
      // the getter's text, then append it to the record. fieldEle is reused as a variable, but
      // each step creates a fresh node.
      Element fieldEle = doc_.createElement("Field");
      fieldEle.setAttribute("Name","Wr_bytes");
      fieldEle.setAttribute("value",String.valueOf(mediaInfo.getwrittenBytes()));
      mediaInfoEle.appendChild(fieldEle);
      
      fieldEle = doc_.createElement("Field");
      fieldEle.setAttribute("Name","us_pc");
      fieldEle.setAttribute("value",String.valueOf(mediaInfo.getPercentage()));
      mediaInfoEle.appendChild(fieldEle);
      
      fieldEle = doc_.createElement("Field");
      fieldEle.setAttribute("Name","expiration");
      fieldEle.setAttribute("value",String.valueOf(mediaInfo.getVolretent_()));
      mediaInfoEle.appendChild(fieldEle);
      
      fieldEle = doc_.createElement("Field");
      fieldEle.setAttribute("Name","Rd_bytes");
      fieldEle.setAttribute("value",String.valueOf(mediaInfo.getreadBytes()));
      mediaInfoEle.appendChild(fieldEle);
      
      fieldEle = doc_.createElement("Field");
      fieldEle.setAttribute("Name","mounts");
      fieldEle.setAttribute("value",String.valueOf(mediaInfo.getMounts()));
      mediaInfoEle.appendChild(fieldEle);
      
      fieldEle = doc_.createElement("Field");
      fieldEle.setAttribute("Name","cap_bytes");
      fieldEle.setAttribute("value",String.valueOf(mediaInfo.getCapacityBytes()));
      mediaInfoEle.appendChild(fieldEle);
      
      fieldEle = doc_.createElement("Field");
      fieldEle.setAttribute("Name","media");
      fieldEle.setAttribute("value",String.valueOf(mediaInfo.getVolume()));
      mediaInfoEle.appendChild(fieldEle);
      
      fieldEle = doc_.createElement("Field");
      fieldEle.setAttribute("Name","mediaId");
      fieldEle.setAttribute("value",String.valueOf(mediaInfo.getMediaId_()));
      mediaInfoEle.appendChild(fieldEle);
      
      fieldEle = doc_.createElement("Field");
      fieldEle.setAttribute("Name","barcode");
      fieldEle.setAttribute("value",String.valueOf(mediaInfo.getBarcode_()));
      mediaInfoEle.appendChild(fieldEle);
      
      fieldEle = doc_.createElement("Field");
      fieldEle.setAttribute("Name","mediaFamily");
      fieldEle.setAttribute("value",String.valueOf(mediaInfo.getFamily_()));
      mediaInfoEle.appendChild(fieldEle);
      
      fieldEle = doc_.createElement("Field");
      fieldEle.setAttribute("Name","mediaType");
      fieldEle.setAttribute("value",String.valueOf(mediaInfo.getType_()));
      mediaInfoEle.appendChild(fieldEle);
      
      fieldEle = doc_.createElement("Field");
      fieldEle.setAttribute("Name","jukebox");
      fieldEle.setAttribute("value",String.valueOf(mediaInfo.getJukeboxName()));
      mediaInfoEle.appendChild(fieldEle);
      
      fieldEle = doc_.createElement("Field");
      fieldEle.setAttribute("Name","pool");
      fieldEle.setAttribute("value",String.valueOf(mediaInfo.getPool_()));
      mediaInfoEle.appendChild(fieldEle);
      
      fieldEle = doc_.createElement("Field");
      fieldEle.setAttribute("Name","creationTime");
      fieldEle.setAttribute("value",String.valueOf(mediaInfo.getOLabel_()));
      mediaInfoEle.appendChild(fieldEle);
      
      fieldEle = doc_.createElement("Field");
      fieldEle.setAttribute("Name","numberMounts");
      fieldEle.setAttribute("value",String.valueOf(mediaInfo.getMounts()));
      mediaInfoEle.appendChild(fieldEle);
      
      fieldEle = doc_.createElement("Field");
      fieldEle.setAttribute("Name","expiration");
      fieldEle.setAttribute("value",String.valueOf(mediaInfo.getVolretent_()));
      mediaInfoEle.appendChild(fieldEle);
      
      fieldEle = doc_.createElement("Field");
      fieldEle.setAttribute("Name","lastWritten");
      fieldEle.setAttribute("value",String.valueOf(mediaInfo.getVolAccess_()));
      mediaInfoEle.appendChild(fieldEle);
      
      fieldEle = doc_.createElement("Field");
      fieldEle.setAttribute("Name","location");
      fieldEle.setAttribute("value",String.valueOf(mediaInfo.getLocation_()));
      mediaInfoEle.appendChild(fieldEle);
      
      fieldEle = doc_.createElement("Field");
      fieldEle.setAttribute("Name","slot");
      fieldEle.setAttribute("value",String.valueOf(mediaInfo.getSlot()));
      mediaInfoEle.appendChild(fieldEle);
      
      fieldEle = doc_.createElement("Field");
      fieldEle.setAttribute("Name","status");
      fieldEle.setAttribute("value",String.valueOf(mediaInfo.getState_()));
      mediaInfoEle.appendChild(fieldEle);
      
      
      // The remaining fields carry save set details (section, section size, ssid, name, client,
      // group) in the same record as the media data.
      fieldEle = doc_.createElement("Field");
      fieldEle.setAttribute("Name","SaveSetSection");
      fieldEle.setAttribute("value",String.valueOf(mediaInfo.getSection()));
      mediaInfoEle.appendChild(fieldEle);
      
      fieldEle = doc_.createElement("Field");
      fieldEle.setAttribute("Name","SaveSetSectionSize");
      fieldEle.setAttribute("value",String.valueOf(mediaInfo.getSectionSize()));
      mediaInfoEle.appendChild(fieldEle);
      
      fieldEle = doc_.createElement("Field");
      fieldEle.setAttribute("Name","ssid");
      fieldEle.setAttribute("value",String.valueOf(mediaInfo.getSsId()));
      mediaInfoEle.appendChild(fieldEle);
      
      fieldEle = doc_.createElement("Field");
      fieldEle.setAttribute("Name","SaveSet");
      fieldEle.setAttribute("value",String.valueOf(mediaInfo.getSsName()));
      mediaInfoEle.appendChild(fieldEle);
      
      
      fieldEle = doc_.createElement("Field");
      fieldEle.setAttribute("Name","client");
      fieldEle.setAttribute("value",String.valueOf(mediaInfo.getClientName()));
      mediaInfoEle.appendChild(fieldEle);
      
      fieldEle = doc_.createElement("Field");
      fieldEle.setAttribute("Name","group");
      fieldEle.setAttribute("value",String.valueOf(mediaInfo.getGroupName()));
      mediaInfoEle.appendChild(fieldEle);
      
      return mediaInfoEle;
   }
   
   /**
    * Returns the live document, not a copy, so records added after this call also appear in the
    * returned tree.
    */
   public Document getDocument()
   {
      return doc_;
   }

   

}

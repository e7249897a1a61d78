/*
 * Holds mail and display settings with built-in defaults, loads them from an XML file and saves
 * them back to it. The constructor prepares a parser that rejects any DOCTYPE. readConfigFile
 * parses the file at configFile, overwrites the public fields from the first Mail and Display
 * elements, then reports each value through Application.addMessage. writeConfigFile ignores any
 * existing file and rebuilds the document from the current field values alone. Fields keep their
 * defaults until a read succeeds, and the element names written match those read, so a saved file
 * reads back to the same values.
 */
package com.calrovio.controller.util.hplusmail;

import comet.Application;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Configuration
{
    /**
     * Path of the XML file; readConfigFile passes this string to the parser as a URI, while
     * writeConfigFile opens it as a File.
     */
    private String configFile;
    /**
     * These public fields are read and set directly by callers; their initial values are the
     * defaults kept while no file has been read.
     */
    public int mailsPerPage = 20;
    public String loadDate = "01-Jan-2010";
    public boolean showIcons = true;
    public boolean coolButtons = false;
    public int extremeLevel = 1;
    /**
     * Built once in the constructor and reused both for parsing and for creating the fresh
     * document that writeConfigFile fills.
     */
    private DocumentBuilder docBuilder;

    // configuration xml file object
    private Document doc;

    public Configuration(String configurationFile)
    {
        this.configFile = configurationFile;

        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        try
        {
            // no DOCTYPE, so no external entities are resolved
            docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            docBuilder = docFactory.newDocumentBuilder();
        }
        catch (ParserConfigurationException e)
        {
            e.printStackTrace(System.out);
        }
    }

    public void readConfigFile()
    {
        // read the xml config file
        try
        {
            // A successful parse replaces doc; the String overload of parse takes its argument as
            // a URI.
            doc = docBuilder.parse(configFile);
        }
        catch (SAXException e)
        {
            // The defaults stay when the file can't be read.
            e.printStackTrace(System.out);
            return;
        }
        catch (IOException e)
        {
            e.printStackTrace(System.out);
            return;
        }

        // normalize text representation
        doc.getDocumentElement().normalize();

        // -------------- Mail section ------------------------

        Node mailTagNode = doc.getElementsByTagName("Mail").item(0);
        // Only the first Mail element is used, and getElementsByTagName searches every descendant,
        // so its nesting depth does not matter.
        if (mailTagNode.getNodeType() == Node.ELEMENT_NODE)
        {
            Element mailTagElement = (Element) mailTagNode;

            // mails per page
            NodeList perPageList = mailTagElement.getElementsByTagName("mailsPerPage");
            Element perPageElement = (Element) perPageList.item(0);

            NodeList perPageValueList = perPageElement.getChildNodes();
            // The element's first child is taken as its text and trimmed, so <mailsPerPage> 25
            // </mailsPerPage> gives 25; a non-numeric value throws NumberFormatException out of
            // this method, and fields already assigned keep their new values.
            mailsPerPage = Integer.parseInt(perPageValueList.item(0).getNodeValue().trim());

            // load date
            NodeList loadDateList = mailTagElement.getElementsByTagName("loadDate");
            Element loadDateElement = (Element) loadDateList.item(0);

            NodeList loadDateValueList = loadDateElement.getChildNodes();
            // Kept as the trimmed text with no date parsing, e.g. 01-Jan-2010 stays exactly that
            // string.
            loadDate = loadDateValueList.item(0).getNodeValue().trim();
        }

        // -------------- Display section ------------------------

        Node displayTagNode = doc.getElementsByTagName("Display").item(0);
        if (displayTagNode.getNodeType() == Node.ELEMENT_NODE)
        {
            Element displayTagElement = (Element) displayTagNode;

            // show icons on/off
            NodeList showIconsList = displayTagElement.getElementsByTagName("showIcons");
            Element showIconsElement = (Element) showIconsList.item(0);

            NodeList showIconsValueList = showIconsElement.getChildNodes();
            // new Boolean(String) gives true only for "true" in any letter case, so "TRUE" gives
            // true while "yes" or "1" gives false.
            showIcons = new Boolean(showIconsValueList.item(0).getNodeValue().trim());

            // cool buttons on/off
            NodeList coolButtonsList = displayTagElement.getElementsByTagName("coolButtons");
            Element coolButtonsElement = (Element) coolButtonsList.item(0);

            NodeList coolButtonsValueList = coolButtonsElement.getChildNodes();
            coolButtons = new Boolean(coolButtonsValueList.item(0).getNodeValue().trim());

            // extreme level
            NodeList extremeLevelList = displayTagElement.getElementsByTagName("extremeLevel");
            Element extremeLevelElement = (Element) extremeLevelList.item(0);

            NodeList extremeLevelValueList = extremeLevelElement.getChildNodes();
            // Same text rule as mailsPerPage: trimmed, then parsed as a decimal int.
            extremeLevel = Integer.parseInt(extremeLevelValueList.item(0).getNodeValue().trim());
        }

        // Reached only after a successful parse, and reports the final values once both sections
        // have been processed.
        Application.addMessage("mailsPerPage=" + mailsPerPage);
        Application.addMessage("loadDate=" + loadDate);
        Application.addMessage("showIcons=" + showIcons);
        Application.addMessage("coolButtons=" + coolButtons);
        Application.addMessage("extremeLevel=" + extremeLevel);
    }

    /**
     * Produces Config holding Mail (mailsPerPage, loadDate) and Display (showIcons, coolButtons,
     * extremeLevel), each element holding its field as text.
     */
    public void writeConfigFile()
    {
        // don't depend on existing file
        doc = docBuilder.newDocument();

        // ----------------------- Config tag ---------------------
        Element configElement = doc.createElement("Config");
        doc.appendChild(configElement);

        // ----------------------- Mail section ---------------------
        Element mailElement = doc.createElement("Mail");

        Element perPageElement = doc.createElement("mailsPerPage");
        // Concatenating an empty string turns the int into decimal text, e.g. 20 becomes "20"; the
        // booleans below become "true" or "false", which readConfigFile parses back to the same
        // values.
        perPageElement.appendChild(doc.createTextNode(mailsPerPage + ""));
        mailElement.appendChild(perPageElement);

        Element loadDateElement = doc.createElement("loadDate");
        loadDateElement.appendChild(doc.createTextNode(loadDate));
        mailElement.appendChild(loadDateElement);

        configElement.appendChild(mailElement);


        // ----------------------- Display section ---------------------
        Element displayTagElement = doc.createElement("Display");

        Element showIconsElement = doc.createElement("showIcons");
        showIconsElement.appendChild(doc.createTextNode(showIcons + ""));
        displayTagElement.appendChild(showIconsElement);

        Element coolButtonsElement = doc.createElement("coolButtons");
        coolButtonsElement.appendChild(doc.createTextNode(coolButtons + ""));
        displayTagElement.appendChild(coolButtonsElement);

        Element extremeLevelElement = doc.createElement("extremeLevel");
        extremeLevelElement.appendChild(doc.createTextNode(extremeLevel + ""));
        displayTagElement.appendChild(extremeLevelElement);

        configElement.appendChild(displayTagElement);


        //-----------------write the dom model to an XML file-----------
        // Use a Transformer for output
        Transformer transformer = null;

        TransformerFactory tf = TransformerFactory.newInstance();
        // Sets an indent width of four spaces, which takes effect together with the INDENT
        // property set below.
        tf.setAttribute("indent-number", new Integer(4));

        try
        {
            transformer = tf.newTransformer();
        }
        catch (TransformerConfigurationException e)
        {
            e.printStackTrace(System.out);
        }
        catch (TransformerFactoryConfigurationError e)
        {
            e.printStackTrace(System.out);
        }

        transformer.setOutputProperty(OutputKeys.INDENT, "yes");

        // The output replaces the whole content of the file at configFile.
        StreamResult result = new StreamResult(new File(configFile));
        DOMSource source = new DOMSource(doc);

        try
        {
            transformer.transform(source, result);
        }
        catch (TransformerException e)
        {
            e.printStackTrace(System.out);
        }
    }
}

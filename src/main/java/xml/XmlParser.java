package xml;

import com.dalterex.libs.transport.model.XmlResult;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/** Parses an XML file (a camera's menu file) into a document; a malformed file gives code -1. */
public class XmlParser {

    public XmlResult parse(File file) throws IOException {
        XmlResult result = new XmlResult();
        try {
            result.document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        } catch (ParserConfigurationException | SAXException e) {
            result.code = -1;
        }
        return result;
    }
}

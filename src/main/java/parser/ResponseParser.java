package parser;

import com.dalterex.libs.transport.model.BaseResult;
import com.dalterex.libs.transport.model.ValueCmdResult;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Parses a camera's reply. This base reads the NVT XML reply: the result's code is the HTTP code
 * when that is not 200, else the first Status element (0 without one), -1 when it is no XML.
 * Family parsers override parse(String, int).
 */
public class ResponseParser {

    public BaseResult parse(InputStream in, int httpCode) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return parse(new String(out.toByteArray(), StandardCharsets.UTF_8), httpCode);
    }

    public BaseResult parse(String body, int httpCode) {
        ValueCmdResult result = new ValueCmdResult();
        result.body = body;
        if (httpCode != 200) {
            result.code = httpCode;
            return result;
        }
        result.document = parseXml(body);
        if (result.document == null) {
            result.code = -1;
            return result;
        }
        NodeList status = result.document.getElementsByTagName("Status");
        if (status.getLength() > 0) {
            try {
                result.code = Integer.parseInt(status.item(0).getTextContent().trim());
            } catch (NumberFormatException e) {
                result.code = -1;
            }
        }
        return result;
    }

    /** The XML document in text, or null when it is none. */
    public static Document parseXml(String text) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(text.trim().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }
}

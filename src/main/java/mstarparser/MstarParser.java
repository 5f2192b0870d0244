package mstarparser;

import com.dalterex.libs.transport.model.BaseResult;
import com.dalterex.libs.transport.model.CmdMapResponse;
import com.dalterex.libs.transport.model.XmlResult;

import java.util.HashMap;

import parser.ResponseParser;

/**
 * Parses an MStar CGI reply: "key=value" lines into values (keys lower-cased), a first line that is
 * a number as the result code, and an XML body (file lists) into the document.
 */
public class MstarParser extends ResponseParser {

    @Override
    public BaseResult parse(String body, int httpCode) {
        boolean xml = body.trim().startsWith("<");
        BaseResult result = xml ? new XmlResult() : new CmdMapResponse();
        result.body = body;
        result.code = httpCode == 200 ? 0 : httpCode;
        if (xml) {
            result.document = parseXml(body);
            return result;
        }
        result.values = new HashMap<>();
        String[] lines = body.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            int eq = line.indexOf('=');
            if (eq > 0) {
                result.values.put(line.substring(0, eq).trim().toLowerCase(), line.substring(eq + 1).trim());
            } else if (i == 0 && result.code == 0 && line.matches("-?\\d+")) {
                result.code = Integer.parseInt(line);
            }
        }
        return result;
    }
}

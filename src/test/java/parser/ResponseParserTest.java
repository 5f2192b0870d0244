/*
 * Checks how ResponseParser and MstarParser turn camera replies into BaseResult codes. An NVT XML
 * reply takes its Status as the code, a file list with no Status counts as success, and an empty
 * or non-XML body fails. An Mstar reply takes its first line as the code and keeps its keys in
 * lower case.
 */
package parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalterex.libs.transport.model.BaseResult;
import com.dalterex.libs.transport.model.ValueCmdResult;

import org.junit.Test;

import app.camera.router2.NvtUtils;
import mstarparser.MstarParser;

public class ResponseParserTest {

    @Test
    public void nvtReplyCodeIsItsStatus() {
        BaseResult ok = new ResponseParser().parse("<?xml version=\"1.0\"?><Function><Cmd>3012</Cmd><Status>0</Status><String>V1.2</String></Function>", 200);
        assertTrue(ok.isSuccess());
        assertEquals("V1.2", NvtUtils.getStringValue((ValueCmdResult) ok));
        // A negative Status becomes the code, yet the reply still counts as valid.
        BaseResult busy = new ResponseParser().parse("<Function><Cmd>1001</Cmd><Status>-13</Status></Function>", 200);
        assertEquals(-13, busy.code);
        assertTrue(busy.isValid());
        BaseResult list = new ResponseParser().parse("<LIST><ALLFile><File><NAME>a.MP4</NAME></File></ALLFile></LIST>", 200);
        assertTrue(list.isSuccess());
    }

    @Test
    public void failedRepliesAreNotSuccessful() {
        // With an empty body the HTTP status becomes the code, and the result is not valid.
        BaseResult missing = new ResponseParser().parse("", 404);
        assertEquals(404, missing.code);
        assertFalse(missing.isValid());
        BaseResult garbage = new ResponseParser().parse("not xml", 200);
        assertFalse(garbage.isSuccess());
        assertFalse(garbage.isValid());
    }

    @Test
    public void mstarKeysAreLowerCasedAndTheFirstLineIsTheCode() {
        // Code 0 on the first line means success; the key is read back in lower case.
        BaseResult r = new MstarParser().parse("0\nOK\nNet.WIFI_AP.SSID=CARDV\n", 200);
        assertTrue(r.isSuccess());
        assertEquals("CARDV", r.values.get("net.wifi_ap.ssid"));
        // Only the first line gives the code, here 709.
        assertEquals(709, new MstarParser().parse("709\n?\n", 200).code);
    }
}

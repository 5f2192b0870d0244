/*
 * Checks the lookups that turn camera message codes or names into the message enums of three
 * camera platforms: fromCode on NvtMailMsg and AllWinMailMsg, fromName on HisiMailMsg. An unknown
 * code or name is expected to give null rather than throw, and NvtMailMsg constants carry a param,
 * 2 for code 100.
 */
package com.dalterex.app.core.custom.impl.soc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalterex.app.core.custom.impl.soc.allwin.AllWinMailMsg;
import com.dalterex.app.core.custom.impl.soc.hilicon.HisiMailMsg;
import com.dalterex.app.core.custom.impl.soc.nvt.NvtMailMsg;

import org.junit.Test;

public class MailMsgTest {

    @Test
    public void cameraMessageCodesMapToTheirMessages() {
        assertEquals(NvtMailMsg.WIFIAPP_GPS_GNRMC, NvtMailMsg.fromCode(8002));
        assertEquals(NvtMailMsg.WIFIAPP_RET_BATTERY_LOW, NvtMailMsg.fromCode(-10));
        assertEquals(2, NvtMailMsg.fromCode(100).param);
        assertNull(NvtMailMsg.fromCode(8));

        assertEquals(HisiMailMsg.STATEMNG_START, HisiMailMsg.fromName("STATEMNG_START"));
        assertEquals(HisiMailMsg.GPS_RTDATA, HisiMailMsg.fromName("GPS_RTDATA"));
        assertNull(HisiMailMsg.fromName("STATEMNG_PAUSE"));

        assertEquals(AllWinMailMsg.WIFIAPP_GPS_GNRMC, AllWinMailMsg.fromCode(19001));
        assertNull(AllWinMailMsg.fromCode(5004));
    }
}

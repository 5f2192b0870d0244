/*
 * Checks two things in the update model. First, that a Version read from the server, merged by
 * copyServerData into a stored record, keeps that record's id and local path, takes the server's
 * values and picks its descriptions by ConfigMgr.appInfo.curLocale. Second, that
 * UpdateService.isLower orders version strings.
 */
package com.dalterex.app.core.modules.update.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.update.service.UpdateService;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionTest {

    @Test
    public void serverRecordMergesIntoTheStoredOneAndSpeaksTheUsersLanguage() {
        // The expected download path is built from StorageMgr.ROOT_PATH, so the storage paths are
        // set up from the application first.
        StorageMgr.reInitGlobalPath(RuntimeEnvironment.getApplication());
        Version server = new Version(null, Version.CAT_FIRMWARE, "Brand@@X1", "V1.2", "V1.1", 1, 0,
                Version.UPDATE_FORCE, 60, "http://host/fw/X1_V1.2.bin", null, "abc", 1024,
                "desc-cn", "desc-en", "desc-tw", "warn-cn", "warn-en", "warn-tw", null);
        Version stored = new Version();
        stored.id = 7L;
        stored.localPath = "/old/X1_V1.1.bin";
        server.copyServerData(stored);

        assertEquals(Long.valueOf(7), stored.id);
        assertEquals("/old/X1_V1.1.bin", stored.localPath);
        assertEquals("V1.1", stored.oldversion);
        assertEquals(Version.UPDATE_FORCE, stored.suggest);
        // The 60 given to the constructor comes back as 60000, a factor of 1000.
        assertEquals(60000, stored.computeInstallDuration());
        // The folder name joins the record's model and version as "Brand@@X1_V1.2", and the file
        // name is the last part of the download URL.
        assertEquals(StorageMgr.ROOT_PATH + "/Brand@@X1_V1.2/X1_V1.2.bin", stored.getLocalPathByDownloadPath());

        // Locale.TAIWAN picks the "-tw" texts, Locale.US the "-en" ones and Locale.CHINA the "-cn"
        // ones.
        ConfigMgr.appInfo.curLocale = Locale.TAIWAN;
        assertEquals("desc-tw", stored.getShowDesc());
        assertEquals("warn-tw", stored.getShowUpgradeWarnDesc());
        ConfigMgr.appInfo.curLocale = Locale.US;
        assertEquals("desc-en", stored.getShowDesc());
        ConfigMgr.appInfo.curLocale = Locale.CHINA;
        assertEquals("warn-cn", stored.getShowUpgradeWarnDesc());
    }

    @Test
    public void aDeviceVersionIsLowerOnlyWhenTheRecordsVersionIsNewer() {
        // Segments are compared as numbers: 9 is below 10, whereas a plain string comparison would
        // put "10" first.
        assertTrue(UpdateService.isLower("V1.0.9", "V1.0.10"));
        assertFalse(UpdateService.isLower("V1.2", "V1.2"));
        assertFalse(UpdateService.isLower("V2.0", "V1.9"));
        // An empty device version counts as lower than any record, while a null record version is
        // never newer.
        assertTrue(UpdateService.isLower("", "V1.0"));
        assertFalse(UpdateService.isLower("V1.0", null));
    }
}

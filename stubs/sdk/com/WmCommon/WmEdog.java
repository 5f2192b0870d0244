package com.WmCommon;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native speed-camera data reader (the accessory's ".dwm" database). The real
 * file format is unknown; this reads a plain text format of our own, one "key value" per line
 * ('#' lines and blank lines skipped):
 * <pre>
 * client &lt;client id&gt;          the accessory the data is for
 * devtype &lt;n&gt;                 the accessory's device type (0 = any)
 * kind province|country       how the data is split when it does not fit the accessory
 * region &lt;names&gt; &lt;hex&gt;       one data block per region, in order; names "a|b" by language
 * </pre>
 * Provinces are named by the app (its province list, same order), countries by the file.
 */
public class WmEdog {
    private static String clientId;
    private static int devType;
    private static boolean byProvince;
    private static final List<String[]> names = new ArrayList<>();
    private static final List<byte[]> blocks = new ArrayList<>();

    /** Loads the file; 0 when it is read, -1 otherwise. */
    public static synchronized int initDwmFile(String path) {
        quitDwmFile();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path),
                StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] kv = line.trim().split("\\s+", 2);
                if (kv[0].isEmpty() || kv[0].startsWith("#") || kv.length < 2) {
                    continue;
                }
                if (kv[0].equals("client")) {
                    clientId = kv[1];
                } else if (kv[0].equals("devtype")) {
                    devType = Integer.parseInt(kv[1]);
                } else if (kv[0].equals("kind")) {
                    byProvince = kv[1].equals("province");
                } else if (kv[0].equals("region")) {
                    int sp = kv[1].lastIndexOf(' ');
                    names.add(kv[1].substring(0, sp).split("\\|"));
                    blocks.add(hex(kv[1].substring(sp + 1)));
                }
            }
        } catch (Exception e) {
            quitDwmFile();
            return -1;
        }
        return clientId == null || blocks.isEmpty() ? -1 : 0;
    }

    public static synchronized void quitDwmFile() {
        clientId = null;
        devType = 0;
        byProvince = false;
        names.clear();
        blocks.clear();
    }

    public static synchronized String getMachineClientId() {
        return clientId;
    }

    /**
     * 0: all the data fits the accessory's capacity (gps, in bytes); else 1 (pick provinces) or 2
     * (pick countries) by the file's kind; -1 without data or for another device type. The radar
     * status plays no part in this stand-in.
     */
    public static synchronized int checkMachineBtUpdateType(int gps, int radar, int type) {
        if (blocks.isEmpty() || (devType != 0 && devType != type)) {
            return -1;
        }
        if (getMachineBtTotalBuffer().length <= gps) {
            return 0;
        }
        return byProvince ? 1 : 2;
    }

    public static synchronized byte[] getMachineBtTotalBuffer() {
        return join(null);
    }

    public static synchronized int[] getMachineBtProvinceSizes() {
        int[] sizes = new int[blocks.size()];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = blocks.get(i).length;
        }
        return sizes;
    }

    /** The blocks whose entry in selected is not 0. */
    public static synchronized byte[] getMachineBtProvinceBuffer(int[] selected) {
        return join(selected);
    }

    public static synchronized int getMachineBtCountryNumber() {
        return blocks.size();
    }

    public static synchronized String getMachineBtCountryName(int i, int lang) {
        String[] n = names.get(i);
        return n[lang < n.length ? lang : 0];
    }

    public static synchronized int getMachineBtCountrySize(int i) {
        return blocks.get(i).length;
    }

    public static synchronized byte[] getMachineBtCountryBuffer(int[] selected) {
        return join(selected);
    }

    private static byte[] join(int[] selected) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < blocks.size(); i++) {
            if (selected == null || (i < selected.length && selected[i] != 0)) {
                out.write(blocks.get(i), 0, blocks.get(i).length);
            }
        }
        return out.toByteArray();
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}

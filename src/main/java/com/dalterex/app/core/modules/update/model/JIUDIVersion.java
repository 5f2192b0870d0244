/*
 * Mirrors the JSON reply of the JIUDI update service: a header that echoes the command, and a body
 * with the version, package URL, size and per-language descriptions.
 */
package com.dalterex.app.core.modules.update.model;

public class JIUDIVersion {

    /**
     * body : {"result":"0","describe_Tw":"","describe":"1087","describe_En":"dfadf","describe_Cn":"dfadf ","size":10,"version":"1.2.3","pack_url":"http://www.baidu.com"}
     * header : {"command":"get_machine_update_file"}
     */

    public BodyBean body;
    public HeaderBean header;

    /**
     * checkServiceVersion reads pack_url, version, size, describe, describe_En and describe_Tw
     * from this body; a non-empty pack_url is what marks an update.
     */
    public static class BodyBean {
        /**
         * result : 0
         * describe_Tw :
         * describe : 1087
         * describe_En : dfadf
         * describe_Cn : dfadf
         * size : 10
         * version : 1.2.3
         * pack_url : http://www.baidu.com
         */

        public String result;
        public String describe_Tw;
        public String describe;
        public String describe_En;
        public String describe_Cn;
        public int size;
        public String version;
        public String pack_url;
        public String url;
    }

    public static class HeaderBean {
        /**
         * command : get_machine_update_file
         */

        public String command;
    }
}

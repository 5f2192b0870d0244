package com.dalterex.app.core.modules.msger.model;

/**
 * One feedback sent to the app server. catalog 1 is a suggestion, 0 an issue report; contactType
 * 0 none, 1 mail, 2 phone.
 */
public class Feedback {
    public int type;
    public int catalog;
    public int contactType;
    public String contact;
    public String content;
    public String imei;
}

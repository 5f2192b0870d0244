package com.dalterex.app.core.modules.msger.model;

/** A message to the user: title, text and time (ms). */
public class Message {
    public String title;
    public String des;
    public long time;
}

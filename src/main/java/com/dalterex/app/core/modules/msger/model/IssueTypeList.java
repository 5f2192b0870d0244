package com.dalterex.app.core.modules.msger.model;

import java.util.List;

/** The feedback types the app server answered. */
public class IssueTypeList {
    public List<IssueType> data;
}

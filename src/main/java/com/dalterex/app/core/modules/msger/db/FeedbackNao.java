package com.dalterex.app.core.modules.msger.db;

import api.ApiResponse;
import api.ApiUrls;

import b7.Logger;

import com.dalterex.app.core.modules.msger.model.Feedback;
import com.dalterex.app.core.modules.msger.model.IssueType;
import com.dalterex.app.core.modules.msger.model.IssueTypeList;

import java.util.List;

import http.WebRequest;

import org.json.JSONObject;

/**
 * Feedback on the app server: the feedback types it offers and the sending of a feedback.
 */
public class FeedbackNao {
    private static final String TAG = "FeedbackNao";

    /** The types last fetched from the server, null before the first answer. */
    private volatile IssueTypeList types;

    /**
     * fromServer: asks the server now (a network call, so off the UI thread); otherwise the types
     * fetched before, null when there are none.
     */
    public IssueTypeList getFeedbackTypes(boolean fromServer) {
        if (!fromServer) {
            return types;
        }
        WebRequest request = WebRequest.create(ApiUrls.FEEDBACK_TYPES);
        try {
            request.send(null);
            ApiResponse rsp = ApiResponse.parseList(request.code(), request.body(), IssueType.class);
            if (rsp.isSuccess()) {
                IssueTypeList list = new IssueTypeList();
                list.data = (List<IssueType>) rsp.data;
                types = list;
            }
        } catch (Exception e) {
            Logger.warn(TAG, "feedback types not fetched", e);
        }
        return types;
    }

    /** Sends the feedback; true when the server took it. */
    public boolean addFeedback(Feedback feedback) {
        WebRequest request = WebRequest.create(ApiUrls.FEEDBACK_ADD);
        request.contentType("application/json");
        try {
            JSONObject json = new JSONObject();
            json.put("type", feedback.type);
            json.put("catalog", feedback.catalog);
            json.put("contactType", feedback.contactType);
            json.put("contact", feedback.contact);
            json.put("content", feedback.content);
            json.put("imei", feedback.imei);
            request.send(json.toString());
            return request.code() / 100 == 2;
        } catch (Exception e) {
            Logger.warn(TAG, "feedback not sent", e);
            return false;
        }
    }
}

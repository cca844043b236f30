/*
 * Holds one queued HTTP call: method type, send status, URL parts, JSON headers and a serialized
 * body, plus creation and update timestamps as formatted strings. A new instance starts pending
 * with a random UUID id. Callers fill the rest through setters, bump sendCounter on each attempt,
 * refresh the update time with updated(), and build the target URL from baseUrl, the fixed API
 * version and endpoint.
 */
package com.norvolin.contamination.core.network;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RestRequest {


    /**
     * Method codes and status codes share the values 0 to 2, so a stored int only has meaning next
     * to the field it belongs to.
     */
    public static final int POST = 0;
    public static final int GET = 1;
    public static final int PUT = 2;
    public static final int DELETE = 3;
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_SENDING = 1;
    public static final int STATUS_SENT = 2;
    private static final String API_VERSION = "v1";

    private String id;
    private String baseUrl;
    private String endpoint;
    /**
     * Starts at 0 as the int default and changes only through increaseSendCounter or
     * setSendCounter.
     */
    private int sendCounter;
    private int type;
    private int status;
    private JSONObject headers;
    private String body;
    private String className;
    private String created;
    private String updated;

    public RestRequest() {
        // "HH" is the 24-hour clock, so 01:00 and 13:00 format apart.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        this.id = UUID.randomUUID().toString();
        this.status = STATUS_PENDING;
        this.created = dateFormat.format(new Date());
        this.updated = dateFormat.format(new Date());
        headers = new JSONObject();
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public int getSendCounter() {
        return sendCounter;
    }

    public void setSendCounter(int sendCounter) {
        this.sendCounter = sendCounter;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public JSONObject getHeaders() {
        return headers;
    }

    public String getClassName() {
        return className;
    }

    public String getCreated() {
        return created;
    }

    public String getUpdated() {
        return updated;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setHeaders(JSONObject headers) {
        this.headers = headers;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    /**
     * Adds to the current headers object, so a JSONObject passed earlier to setHeaders is the one
     * that gets changed.
     */
    public void addHeader(String key, String value) throws JSONException {
        headers.put(key, value);
    }

    /**
     * Gson serializes every non-transient field, so the output includes id, status, counter and
     * timestamps, not only the body.
     */
    public String toJsonString() {
        Gson g = new Gson();
        return g.toJson(this);

    }

    public void increaseSendCounter() {
        this.sendCounter++;
    }

    public String getAPIversion() {
        return API_VERSION;
    }


    /**
     * With baseUrl "B" and endpoint "E" this gives "B/v1/E"; a baseUrl ending in "/" yields a
     * double slash, since nothing trims it.
     */
    public String getAbsoluteUrl() {
        return this.baseUrl + "/" + getAPIversion() + "/" + this.endpoint;
    }

    public String getApiUrl() {
        return this.baseUrl + "/" + getAPIversion();
    }

    /**
     * Uses the same pattern as the constructor, so both timestamps share one format and sort
     * correctly as plain strings.
     */
    public void updated() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        this.updated = dateFormat.format(new Date());
    }
}

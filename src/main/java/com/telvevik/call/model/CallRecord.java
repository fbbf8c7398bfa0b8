package com.telvevik.call.model;

/**
 * One call recording: the file, the other party's number, and the text and tick its row shows.
 */
public class CallRecord {
    public String name;
    public String time;
    public String number;
    public String path;
    // True when the number is in the block list, so its calls are not recorded.
    public boolean checked;
}

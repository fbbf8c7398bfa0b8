package com.telvevik.cleaner.privacy;

import java.util.ArrayList;

/**
 * 信息记录类
 */
public class MessageRecord {

    public String name; //名字
    public int id;      //id
    public String number;//号码
    public long date;    //时间

    /**
     * Holds CallLog.Calls.TYPE for calls and the sms "type" column for messages.
     */
    public int type;     //类型 接入 接出 未接

    public boolean isSms;//是不是短信
    public boolean enabled = true;

    public ArrayList<Integer> ids; //id
}

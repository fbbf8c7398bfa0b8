/*
 * Holds one public integer version field and nothing else.
 */
package com.telvevik.qrscanner.entity;

public class DefaultJson {
    public int version;
}

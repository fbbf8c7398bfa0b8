package com.telvevik.mcleaner.photo;

/**
 * A picture on the storage or in the recycle bin.
 */
public class PhotoItem {
    public long id;
    public String path;
    /** What PhotoLoader decodes the thumbnail from: the picture's path. */
    public String source;
    /** Name of the file, in the bin it starts with the yyyy-M-d day it was moved there. */
    public String fileName;
    public long size;
    /** Similar photos: kept ones are not cleaned. */
    public boolean keep;
    /** Recycle bin: unchecked ones are neither restored nor deleted. */
    public boolean unchecked;
}

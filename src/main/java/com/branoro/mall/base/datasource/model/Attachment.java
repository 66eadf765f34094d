/*
 * Serializable record of a file's name, path, checksum, MIME type, modification time and size. It
 * has no logic.
 */
package com.branoro.mall.base.datasource.model;

import java.io.Serializable;

public class Attachment implements Serializable {
    public String name;
    public String path;
    public String checksum;
    public String mimeType;

    public long modifiedTime;
    public long size;
}

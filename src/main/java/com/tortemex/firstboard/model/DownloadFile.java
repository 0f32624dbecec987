/*
 * Plain holder for one downloaded attachment row: the remote file name, the local path it was
 * saved to and the download time, all kept as strings.
 */
package com.tortemex.firstboard.model;

/**
 * 已下载附件（表 downloadFile 的一行）
 */
public class DownloadFile {
    private String name;//远程文件名
    private String uri;//本地路径
    private String date;//下载时间

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}

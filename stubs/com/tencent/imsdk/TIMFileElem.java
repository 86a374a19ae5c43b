// Stand-in for the Tencent IM SDK (imsdk 5.1.62): file element; "download" copies the sent file.
package com.tencent.imsdk;

public class TIMFileElem extends TIMElem {
    private String path;
    private String fileName;
    String uuid;
    long size;

    public TIMFileElem() {
        type = TIMElemType.File;
    }

    public void getToFile(String path, TIMCallBack cb) {
        TIMStandIn.copy(this.path, path, cb);
    }

    public String getUuid() {
        return uuid;
    }

    public long getFileSize() {
        return size;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

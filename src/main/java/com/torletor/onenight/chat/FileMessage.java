/*
 * Wraps a received file message, or builds an outgoing one from a local path, storing the path and
 * its last segment as the file name.
 */
package com.torletor.onenight.chat;

import com.tencent.imsdk.TIMFileElem;
import com.tencent.imsdk.TIMMessage;

import java.io.File;

/**
 * A file attachment, shown by its name.
 */
public class FileMessage extends ChatMessage {

    public FileMessage(TIMMessage message) {
        super(message);
    }

    public FileMessage(String path) {
        super(new TIMMessage());
        TIMFileElem elem = new TIMFileElem();
        elem.setPath(path);
        elem.setFileName(new File(path).getName());
        message.addElement(elem);
    }

    @Override
    public String getSummary() {
        return "[File]";
    }

    @Override
    protected CharSequence getText() {
        // Expects element 0 to be the file element; for example, path /a/b/doc.pdf shows "[File]
        // doc.pdf".
        return getSummary() + " " + ((TIMFileElem) message.getElement(0)).getFileName();
    }
}

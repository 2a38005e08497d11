/*
 * Serializable holder that pairs a content ID string with an opaque byte array. It has plain
 * getters and setters, and its toString prints the array element by element.
 */
package com.heytap.msp.opos.sv.interapi.bean.csc.reorder;

import java.io.Serializable;
import java.util.Arrays;

public class RequestAdEntity implements Serializable {

    private static final long serialVersionUID = -1588547647816928783L;

    private String contentId;

    private byte[] bizExt;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(final String contentId) {
        this.contentId = contentId;
    }

    /**
     * Returns the stored array itself rather than a copy, so the caller and this object share one
     * buffer.
     */
    public byte[] getBizExt() {
        return bizExt;
    }

    public void setBizExt(final byte[] bizExt) {
        this.bizExt = bizExt;
    }

    @Override
    public String toString() {
        return "RecorderReqEntity{" +
                "contentId='" + contentId + '\'' +
                ", bizExt=" + Arrays.toString(bizExt) +
                '}';
    }
}

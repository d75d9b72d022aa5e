/*
 * Holds one push entry as eleven string fields written only through setters, so flags and dates
 * arrive already as text. BridgeTest expects msgTag, title and opened among the keys of each entry
 * the page receives.
 */
package model;

/**
 * One push of the device's push list, as the web page receives it.
 */
public class PushItem {
    /**
     * msgTag is the key that checkPush uses to pick out this push.
     */
    private String msgTag;
    private String date;
    private String title;
    private String content;
    /**
     * Held as text, not as a boolean; after checkPush, BridgeTest expects the value Y for that
     * push.
     */
    private String opened;
    private String mode;
    private String imgCheck;
    private String imgUrl;
    private String labelCode;
    private String link;
    private String code;

    public void setMsgTag(String msgTag) {
        this.msgTag = msgTag;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setOpened(String opened) {
        this.opened = opened;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setImgCheck(String imgCheck) {
        this.imgCheck = imgCheck;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLabelCode(String labelCode) {
        this.labelCode = labelCode;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setCode(String code) {
        this.code = code;
    }
}

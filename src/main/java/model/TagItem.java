package model;

/**
 * One tag of the device, as the web page receives it.
 */
public class TagItem {
    private String tag;
    private String date;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setDate(String date) {
        this.date = date;
    }
}

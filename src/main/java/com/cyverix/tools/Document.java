package com.cyverix.tools;

/** One row of DocListAdapter: a drawable name for the icon, two lines of text and a date. */
public class Document {
    private final String iconName;
    private final String title;
    private final String subtitle;
    private final String date;

    public Document(String iconName, String title, String subtitle, String date) {
        this.iconName = iconName;
        this.title = title;
        this.subtitle = subtitle;
        this.date = date;
    }

    public String getIconName() {
        return iconName;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDate() {
        return date;
    }
}

// Stands in for Umeng share's BaseMediaObject: what a share carries. Title and description are "" until set.
package com.umeng.socialize.media;

public abstract class BaseMediaObject {
    protected String title = "";
    protected String description = "";

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public abstract String toUrl();
}

/*
 * An immutable pair of version name and author name, fixed in the constructor and returned as
 * given, nulls included.
 */
package com.ixtavio.mobad.template.data;

/**
 * The advertised app's info a template shows.
 */
public class TemplateDescriptor {
    private final String versionName;
    private final String authorName;

    public TemplateDescriptor(String versionName, String authorName) {
        this.versionName = versionName;
        this.authorName = authorName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getAuthorName() {
        return authorName;
    }
}

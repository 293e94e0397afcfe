package com.rallevel.calendar.base;

/**
 * One skinnable attribute of an inflated view: the attribute name (background, textColor), the
 * resource type (color, drawable), the resource entry name (the skin key) and its id.
 */
public class ResourceAttribute {
    private final String name;
    private final String type;
    private final String entryName;
    private final int resId;

    public ResourceAttribute(String name, String type, String entryName, int resId) {
        this.name = name;
        this.type = type;
        this.entryName = entryName;
        this.resId = resId;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getEntryName() {
        return entryName;
    }

    public int getResId() {
        return resId;
    }
}

package com.telvevik.cleaner.model;

/**
 * A drawer row: its title string, its icon and, for switch rows, whether the switch is on.
 */
public class FunctionItem {
    public int title;
    public int iconRes;
    public boolean checked;

    public FunctionItem(int title, int iconRes) {
        this(title, iconRes, false);
    }

    public FunctionItem(int title, int iconRes, boolean checked) {
        this.title = title;
        this.iconRes = iconRes;
        this.checked = checked;
    }
}

package com.norvivia.newlms.Utils;

/** One entry of a bottom sheet: a label, an optional icon and what a tap does. */
public class DynamicMenuButton {
    private final String label;
    private final int icon;
    private final Runnable action;

    public DynamicMenuButton(String label, Runnable action) {
        this(label, 0, action);
    }

    public DynamicMenuButton(String label, int icon, Runnable action) {
        this.label = label;
        this.icon = icon;
        this.action = action;
    }

    public String getLabel() {
        return label;
    }

    public int getIcon() {
        return icon;
    }

    public void onClick() {
        action.run();
    }
}

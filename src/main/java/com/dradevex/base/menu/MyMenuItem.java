/*
 * Plain model of one menu entry: a title, a normal and a selected icon resource, flags for
 * selection, toggle and status, and a badge count. Adapters set isSelected and read getCurIcon,
 * which switches to the selected icon while the item is selected. -1 stands for "no id" in the
 * menu id and in both icon fields.
 */
package com.dradevex.base.menu;

import android.content.Context;

public class MyMenuItem {

    private int menuId = -1;

    public int getMenuId() {
        return menuId;
    }

    private String title;
    private int icon = -1;
    private int iconSelected = -1;
    private boolean isToggled = false;
    private boolean isSelected = false;
    /**
     * badgeCount starts at 0 and hasToggle at false, the Java defaults.
     */
    private int badgeCount;
    private boolean hasToggle;
    private boolean hasStatusIcon = false;


    /**
     * menuID doubles as the string resource id for the title, so it must name a string resource.
     */
    public MyMenuItem(Context context, int menuID) {
        this.menuId = menuID;
        this.title = context.getString(menuId);
    }

    public MyMenuItem(String title) {
        this.title = title;
    }

    public MyMenuItem(String title, int iconId) {
        this.title = title;
        this.icon = iconId;
    }

    public MyMenuItem(String title, int iconId, int iconSelectedId) {
        this.title = title;
        this.icon = iconId;
        this.iconSelected = iconSelectedId;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public String getTitle() {
        return title;
    }

    public void title(String title) {
        this.title = title;
    }

    public int icon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * Example: with icon 5 and iconSelected -1, a selected item still returns 5; with iconSelected
     * 7 it returns 7, and when not selected it returns 5 either way.
     */
    public int getCurIcon() {
        if(isSelected) {
            if(iconSelected != -1) return iconSelected;
            else return icon;
        }
        return icon;
    }

    public int iconSelected() {
        return iconSelected;
    }

    public void setIconSelected(int iconSelected) {
        this.iconSelected = iconSelected;
    }

    public int badgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public void setHasStatusIcon(boolean hasStatusIcon) { this.hasStatusIcon = hasStatusIcon; }
    public boolean hasStatusIcon(){
        return hasStatusIcon;
    }
    public boolean isToggled() {
        return isToggled;
    }

    public void setToggled(boolean toggled) {
        isToggled = toggled;
    }

    public boolean hasToggle() {
        return hasToggle;
    }

    public void setHasToggle(boolean hasToggle) {
        this.hasToggle = hasToggle;
    }
}

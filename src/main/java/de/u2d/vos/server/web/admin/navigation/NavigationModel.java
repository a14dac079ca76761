/*
 * Per-request view of the menu: all groups, the items of the active group, and the active group
 * and item chosen by AdminNavigationAdvice.
 */
package de.u2d.vos.server.web.admin.navigation;

import java.util.ArrayList;
import java.util.List;

public class NavigationModel {

    private List<NavigationItem> groups = new ArrayList<>();

    private List<NavigationItem> items = new ArrayList<>();

    private NavigationItem activeGroup;

    private NavigationItem activeItem;

    /**
     * NavigationItem does not override equals, so these checks compare by identity. That works
     * because the advice stores the very instances it copied from AdminNavigation. With no active
     * group or item set, they return false.
     */
    public boolean isActiveGroup(NavigationItem item) {
        return item.equals(activeGroup);
    }

    public boolean isActiveItem(NavigationItem item) {
        return item.equals(activeItem);
    }

    /**
     * True when one of the item's children is the active item, so a submenu parent can reflect its
     * active child.
     */
    public boolean hasActiveSub(NavigationItem item) {
        if (!item.hasSubNav()) return false;
        return item.getSubNav()
                .stream()
                .filter(sn -> sn.equals(activeItem))
                .count() > 0;
    }

    public List<NavigationItem> getGroups() {
        return groups;
    }

    public void setGroups(List<NavigationItem> groups) {
        this.groups = groups;
    }

    public List<NavigationItem> getItems() {
        return items;
    }

    public void setItems(List<NavigationItem> items) {
        this.items = items;
    }

    public NavigationItem getActiveGroup() {
        return activeGroup;
    }

    public void setActiveGroup(NavigationItem activeGroup) {
        this.activeGroup = activeGroup;
    }

    public NavigationItem getActiveItem() {
        return activeItem;
    }

    public void setActiveItem(NavigationItem activeItem) {
        this.activeItem = activeItem;
    }
}

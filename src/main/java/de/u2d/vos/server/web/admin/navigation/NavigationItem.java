/*
 * Menu node holding a path, a group key, an icon style class, a message key for its label and an
 * ordered list of child nodes. AdminNavigation builds these once, and the same instances are
 * shared across requests.
 */
package de.u2d.vos.server.web.admin.navigation;

import de.u2d.vos.server.business.FontAwesome;

import java.util.ArrayList;
import java.util.List;

public class NavigationItem {

    private String path;

    private String key;

    private String icon;

    private String messageKey;

    /**
     * Initialised here so every constructor yields an empty, non-null child list.
     */
    private List<NavigationItem> subNav = new ArrayList<>();

    public NavigationItem() {
    }

    public NavigationItem(String messageKey) {
        this();
        this.messageKey = messageKey;
    }

    public NavigationItem(String path, String messageKey) {
        this();
        this.path = path;
        this.messageKey = messageKey;
    }

    public NavigationItem(String key, String path, String messageKey) {
        this();
        this.key = key;
        this.path = path;
        this.messageKey = messageKey;
    }

    public NavigationItem(String key, String path, String messageKey, FontAwesome faIcon) {
        this();
        this.key = key;
        this.path = path;
        this.messageKey = messageKey;
        // Only the icon's style class string is kept, and faIcon must be non-null.
        this.icon = faIcon.getStyleClass();
    }

    public void addSubNav(NavigationItem... items) {
        for (NavigationItem ni : items) {
            subNav.add(ni);
        }
    }

    /**
     * A whitespace-only path counts as no path, so such items are never matched against the
     * request URI.
     */
    public boolean hasPath() {
        return path != null && !path.trim().isEmpty();
    }

    public boolean hasSubNav() {
        return !subNav.isEmpty();
    }

    public String getPath() {
        return path;
    }

    public String getMessageKey() {
        return messageKey;
    }

    /**
     * Returns the live list, so changes made by a caller affect the shared item.
     */
    public List<NavigationItem> getSubNav() {
        return subNav;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}

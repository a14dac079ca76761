/*
 * Client view of a theme. The constructor turns a stored Theme into id, style, navbar-expand and
 * container strings, and rewrites asset references in the style into absolute URLs under the
 * public theme path that ThemeApi.getAsset serves.
 */
package de.u2d.vos.server.web.api.theme;

import de.u2d.vos.server.business.theme.Container;
import de.u2d.vos.server.business.theme.Theme;
import de.u2d.vos.server.business.theme.ThemeTokenReplacer;
import de.u2d.vos.server.web.api.ApiMapping;

import java.util.HashMap;
import java.util.Map;

public class ClientTheme {

    private Integer id;
    private String style;
    private String navbarExpand;
    private String container;

    public ClientTheme() {}

    public ClientTheme(Theme t, String uri) {
        this();

        // For a base URI U and theme id 7, the prefix is U + "/" + PUBLIC_THEME + "/7/assets/". An
        // asset named "logo.png" then maps to that prefix followed by "logo.png".
        StringBuilder sb = new StringBuilder()
            .append(uri)
            .append("/").append(ApiMapping.PUBLIC_THEME)
            .append("/").append(t.getId())
            .append("/assets/");

        // Map<Name, path to resource>
        Map<String, String> valuesByKey = new HashMap<>();
        t.getAssets().forEach(a -> {
            valuesByKey.put(a.getName(), sb.toString() + a.getName());
        });

        this.id = t.getId();
        this.style = ThemeTokenReplacer.replace(t.getStyle(), valuesByKey);
        // Enum names are lowercased for the client. The navbar-expand value is dereferenced
        // without a null check, so the theme must provide it.
        this.navbarExpand = t.getNavbarExpand().name().toLowerCase();
        // The container stays null when it is unset or AUTO, so the client receives only an
        // explicit container choice.
        if (t.getContainer() != null && !t.getContainer().equals(Container.AUTO)) {
            this.container = t.getContainer().name().toLowerCase();
        }
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getNavbarExpand() {
        return navbarExpand;
    }

    public void setNavbarExpand(String navbarExpand) {
        this.navbarExpand = navbarExpand;
    }

    public String getContainer() {
        return container;
    }

    public void setContainer(String container) {
        this.container = container;
    }
}

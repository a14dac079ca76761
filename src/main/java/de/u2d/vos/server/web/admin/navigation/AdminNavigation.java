/*
 * Builds the admin menu once at startup: fixed top-level groups, each identified by a short key
 * that is also the second URI segment, plus an ordered list of entries per group, filtered by
 * licensed modules. The constructor fills navGroup, which needs no injected state. buildNav runs
 * after injection because its module checks read the Spring Environment. Module-bound entries are
 * added only when isModuleActive finds one of their modules enabled, and the event-config
 * components submenu is attached only if at least one of its entries was added.
 * AdminNavigationAdvice reads both structures on every admin request.
 */
package de.u2d.vos.server.web.admin.navigation;

import de.u2d.vos.server.business.FontAwesome;
import de.u2d.vos.server.infrastructure.module.VosModule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class AdminNavigation {

    /**
     * Group keys double as URI segments, because AdminNavigationAdvice finds the active group by
     * searching the request URI for "/" + key + "/". A key that also occurs as a segment in
     * another group's URIs would make the earlier group in navGroup win.
     */
    public static final String GROUP_EVENT = "e";

    public static final String GROUP_EVENTCONFIG = "ec";

    public static final String GROUP_ADMINISTRATION = "a";

    /**
     * GROUP_USER has an item list in nav but no entry in navGroup, so the advice never selects it
     * as the active group.
     */
    public static final String GROUP_USER = "u";

    @Autowired
    private Environment env;

    /**
     * Top-level groups in display order; the advice matches them in this order and takes the first
     * hit.
     */
    public List<NavigationItem> navGroup;

    /**
     * Keyed by group constant; the LinkedHashMap keeps groups in insertion order.
     */
    public LinkedHashMap<String, List<NavigationItem>> nav;

    public AdminNavigation() {
        buildNavGroup();
    }

    private void buildNavGroup() {
        navGroup = new ArrayList<>();
        navGroup.add(new NavigationItem(GROUP_EVENT,
                "/admin/" + GROUP_EVENT + "/event",
                "navigation.group.event",
                FontAwesome.R_CALENDAR));
        navGroup.add(new NavigationItem(GROUP_EVENTCONFIG,
                "/admin/" + GROUP_EVENTCONFIG + "/configuration",
                "navigation.group.event-config",
                FontAwesome.S_COGS));
        navGroup.add(new NavigationItem(GROUP_ADMINISTRATION,
                "/admin/" + GROUP_ADMINISTRATION  + "/system",
                "navigation.group.administration",
                FontAwesome.S_LOCK));
    }

    /**
     * Runs after injection, since the module checks read env, which is still null while the
     * constructor runs.
     */
    @PostConstruct
    private void buildNav() {
        nav = new LinkedHashMap<>();

        // one item list per navigation group
        nav.put(GROUP_EVENT, new ArrayList<>());
        nav.put(GROUP_EVENTCONFIG, new ArrayList<>());
        nav.put(GROUP_ADMINISTRATION, new ArrayList<>());
        nav.put(GROUP_USER, new ArrayList<>());

        // event
        addNav(GROUP_EVENT, "/admin/e/event", "navigation.event");
        addNav(GROUP_EVENT, "/admin/e/scheduled-sync", "navigation.scheduled-sync");
        addNav(GROUP_EVENT, "/admin/e/theme", "navigation.theme", VosModule.THEME);

        // event-config -> General & Components
        addNav(GROUP_EVENTCONFIG,
                "/admin/ec/configuration",
                "navigation.configuration");

        // event-config -> Components
        NavigationItem configComponents = new NavigationItem("navigation.component");
        // The submenu holder gets a key but no path, so hasPath is false for it and the advice can
        // only mark its children as active.
        configComponents.setKey("subNavComponents");
        addSubNav(configComponents, "/admin/ec/participant", "navigation.participant", VosModule.PARTICIPANT);
        addSubNav(configComponents, "/admin/ec/creation", "navigation.creation", VosModule.PARTICIPANT);
        addSubNav(configComponents, "/admin/ec/search", "navigation.search", VosModule.SEARCH);
        addSubNav(configComponents, "/admin/ec/quicksearch", "navigation.quicksearch", VosModule.SEARCH);
        addSubNav(configComponents, "/admin/ec/accreditation", "navigation.accreditation", VosModule.ACCREDITATION);
        addSubNav(configComponents, "/admin/ec/leadmanagement", "navigation.leadmanagement", VosModule.LEADMANAGEMENT);
        // The action page is listed when either ACTIONBUTTON or RULE is licensed.
        addSubNav(configComponents, "/admin/ec/action", "navigation.action", VosModule.ACTIONBUTTON, VosModule.RULE);
        addSubNav(configComponents, "/admin/ec/actionbutton", "navigation.actionbutton", VosModule.ACTIONBUTTON);
        addSubNav(configComponents, "/admin/ec/rule", "navigation.rule", VosModule.RULE);
        addSubNav(configComponents, "/admin/ec/cardprint", "navigation.cardprint", VosModule.CARDPRINT);
        addSubNav(configComponents, "/admin/ec/mailmerge", "navigation.mailmerge", VosModule.MAILMERGE);
        addSubNav(configComponents, "/admin/ec/bcr", "navigation.bcr", VosModule.CARDSCAN);
        addSubNav(configComponents, "/admin/ec/phone", "navigation.phone", VosModule.PHONE);
        addSubNav(configComponents, "/admin/ec/sms", "navigation.sms", VosModule.SMS);
        // if sub nav is filled, add to nav group
        if (configComponents.hasSubNav()) nav.get(GROUP_EVENTCONFIG).add(configComponents);

        addNav(GROUP_EVENTCONFIG, "/admin/ec/cardtemplate", "navigation.cardtemplate", VosModule.CARDPRINT);

        // administration -> System, Equipment, etc
        addNav(GROUP_ADMINISTRATION, "/admin/a/system", "navigation.system");
        addNav(GROUP_ADMINISTRATION,"/admin/a/equipment", "navigation.equipment",
                VosModule.CARDPRINT, VosModule.MAILMERGE, VosModule.PHONE);
        addNav(GROUP_ADMINISTRATION, "/admin/a/user", "navigation.user");
        addNav(GROUP_ADMINISTRATION, "/admin/a/image", "navigation.image");
        addNav(GROUP_ADMINISTRATION, "/admin/a/signature-pad", "navigation.signaturepad");

        // user -> Logout
        addNav(GROUP_USER, "/admin/logout", "navigation.logout");
    }

    /**
     * Checks the modules in argument order and returns true as soon as one has its
     * vos.license.module.<module> property set to true; with no modules given it returns false.
     */
    private boolean isModuleActive(VosModule... module) {

        boolean active = false;
        for (VosModule vm : module) {
            active = env.getProperty("vos.license.module." + vm, Boolean.class);
            if (active) return true;
        }

        return false;
    }

    private void addNav(String group, String path, String msgKey) {
        nav.get(group).add(new NavigationItem(path, msgKey));
    }

    /**
     * Module-guarded overload that drops the entry entirely when none of the modules is active;
     * calls without modules bind to the three-argument overload and always add the entry.
     */
    private void addNav(String group, String path, String msgKey, VosModule... module) {
        if (!isModuleActive(module)) return;
        addNav(group, path, msgKey);
    }

    private void addSubNav(NavigationItem nav, String path, String msgKey) {
        nav.addSubNav(new NavigationItem(path, msgKey));
    }

    private void addSubNav(NavigationItem nav, String path, String msgKey, VosModule... module) {
        if (!isModuleActive(module)) return;
        addSubNav(nav, path, msgKey);
    }

    public LinkedHashMap<String, List<NavigationItem>> getNav() {
        return nav;
    }

    public List<NavigationItem> getNavGroup() {
        return navGroup;
    }
}

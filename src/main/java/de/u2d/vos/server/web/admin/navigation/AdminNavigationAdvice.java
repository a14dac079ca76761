/*
 * Adds a NavigationModel named "nav" to the model of every handler in the admin web package, built
 * from the shared AdminNavigation. It picks the active group by matching the request URI against
 * group keys, copies that group's items and marks the current page as the active item.
 */
package de.u2d.vos.server.web.admin.navigation;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ModelAttribute;

@ControllerAdvice(basePackages = "de.u2d.vos.server.web.admin")
public class AdminNavigationAdvice {

    @Autowired
    AdminNavigation navigation;

    @ModelAttribute("nav")
    public NavigationModel addNavigationModel(HttpServletRequest request) {

        final String requestURI = request.getRequestURI();

        // The first match in navGroup order wins; for "/admin/ec/participant/5" only "/ec/"
        // occurs, so the event-config group is chosen.
        Optional<NavigationItem> optNavGroup = navigation.getNavGroup()
                .stream()
                .filter(ng -> requestURI.contains("/" + ng.getKey() + "/"))
                .findFirst();

        NavigationModel nav = new NavigationModel();
        nav.getGroups().addAll(navigation.getNavGroup());

        if (optNavGroup.isPresent()) {

            // the active group
            nav.setActiveGroup(optNavGroup.get());

            // the navigation for the active group
            nav.getItems().addAll(navigation.getNav().get(optNavGroup.get().getKey()));

            // check each item if active (current page)
            for (NavigationItem ni : nav.getItems()) {

                // Matching uses contains, and each later match overwrites the earlier one, with
                // subitems checked after their parent. For "/admin/ec/actionbutton/3" the action
                // entry matches first, then actionbutton, which stays active.
                if (ni.hasPath() && requestURI.contains(ni.getPath())) {
                    nav.setActiveItem(ni);
                }

                if (ni.hasSubNav()) {
                    ni.getSubNav()
                            .stream()
                            .filter(sni -> sni.hasPath() && requestURI.contains(sni.getPath()))
                            .forEach(sni -> nav.setActiveItem(sni));
                }

            }

        }

        return nav;
    }

}

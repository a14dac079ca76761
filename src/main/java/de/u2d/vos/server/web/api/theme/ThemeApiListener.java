/*
 * Adds theme data to the configuration payload. For each client configuration, the theme of its
 * event is recorded by id on that configuration and converted to a ClientTheme. These are
 * collected into the payload's theme set, which is replaced even when no configuration has a
 * theme.
 */
package de.u2d.vos.server.web.api.theme;

import de.u2d.vos.server.business.theme.Theme;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.api.configuration.BuildConfigDataEvent;
import de.u2d.vos.server.web.api.configuration.ClientConfig;

import java.util.HashSet;
import java.util.Set;

import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

@VosModuleConditional(VosModule.THEME)
@Component
public class ThemeApiListener {

    @EventListener
    public void handleBuildConfigDataEvent(BuildConfigDataEvent event) {
        Set<ClientTheme> themes = new HashSet<ClientTheme>();
        for (ClientConfig clientConfig: event.getConfigData().getConfigurations()) {
            Theme theme = event.getConfiguration(clientConfig.getId()).getEvent().getTheme();
            // A configuration whose event has no theme keeps no theme id and adds nothing to the
            // set.
            if (theme == null) {
                continue;
            }
            clientConfig.setTheme(theme.getId());

            // The base URI is derived from the current request's context path, which gives the
            // same asset URL prefix that ThemeApi uses for the default theme.
            String apiURI = ServletUriComponentsBuilder.fromCurrentContextPath().toUriString();
            themes.add(new ClientTheme(theme, apiURI));
        }
        event.getConfigData().setThemes(themes);
    }

}

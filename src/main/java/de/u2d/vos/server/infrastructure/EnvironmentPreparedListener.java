/*
 * Handles the environment-prepared event by reading properties from license.vlf through
 * LicenseFileReader and adding them as the first property source, named vosLicense, so its keys
 * override the same keys from any other source.
 */
package de.u2d.vos.server.infrastructure;

import de.u2d.vos.server.infrastructure.module.LicenseFileReader;

import java.io.File;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.stereotype.Component;

@Component
public class EnvironmentPreparedListener implements ApplicationListener<ApplicationEnvironmentPreparedEvent> {
    private static final Logger LOG = LoggerFactory.getLogger(EnvironmentPreparedListener.class);

    @Override
    public void onApplicationEvent(ApplicationEnvironmentPreparedEvent event) {
        LOG.info("scanning license");
        MutablePropertySources propertySources = event.getEnvironment().getPropertySources();
        // Relative path, resolved against the process working directory.
        Map<String, Object> map = LicenseFileReader.getProperties(new File("license.vlf"));
        // license properties take precedence over all other sources
        propertySources.addFirst(new MapPropertySource("vosLicense", map));
    }

}

/*
 * Spring configuration enabling transactions, async execution, scheduling and binding of
 * SecurityProperties, and supplying the embedded Tomcat server factory.
 */
package de.u2d.vos.server.infrastructure;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.servlet.server.ServletWebServerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration
@EnableTransactionManagement
@EnableAsync
@EnableScheduling
@EnableConfigurationProperties(SecurityProperties.class)
public class ApplicationConfig {

	/**
	 * Read from the ajp property; false when the property is not defined.
	 */
	@Value("${ajp:#{false}}")
	boolean ajp;

    @Bean
    public ServletWebServerFactory servletContainer() {
        TomcatServletWebServerFactory tomcat = new TomcatServletWebServerFactory();
        // When true, the Tomcat connector uses the AJP/1.3 protocol instead of the default HTTP
        // one.
        if (ajp) {
            tomcat.setProtocol("AJP/1.3");
        }
        return tomcat;
    }

}

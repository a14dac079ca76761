/*
 * Spring configuration that registers one UrlService instance as the bean named urlService.
 */
package de.u2d.vos.server.infrastructure.navigation;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class NavigationConfig {

	@Bean(name = "urlService")
	public UrlService urlService() {
		return new UrlService();
	}
}

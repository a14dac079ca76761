/*
 * Web MVC setup: maps the client path to its static index page, applies JumpMethodInterceptor to
 * admin URLs and serves gallery files from the data/images directory on disk.
 */
package de.u2d.vos.server.infrastructure;

import de.u2d.vos.server.web.admin.jump.JumpMethodInterceptor;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class MvcConfig implements WebMvcConfigurer {

    @Override
    public void addViewControllers(ViewControllerRegistry registry) {
        // Bare /client redirects to /client/ so relative links in the page resolve under /client/,
        // which then forwards to index.html.
        registry.addViewController("/client").setViewName("redirect:/client/");
        registry.addViewController("/client/").setViewName("forward:/client/index.html");
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(new JumpMethodInterceptor()).addPathPatterns("/admin/**");
    }

    @Override
    public void addResourceHandlers(final ResourceHandlerRegistry registry) {
        // The file: location is relative to the working directory, e.g. /gallery/a.png serves
        // ./data/images/a.png.
        registry.addResourceHandler("/gallery/**").addResourceLocations("file:./data/images/");
    }

}

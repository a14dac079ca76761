/*
 * Meta-annotation that carries @RestController, so annotated classes are registered as REST
 * controllers. It is limited to types, and runtime retention lets Spring read it reflectively.
 */
package de.u2d.vos.server.web.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.web.bind.annotation.RestController;

@RestController
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiController {}

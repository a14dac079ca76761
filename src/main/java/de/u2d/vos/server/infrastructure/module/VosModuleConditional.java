/*
 * Marks a bean class or method for registration only when at least one listed module is active in
 * the license properties, as judged by VosModuleCondition.
 */
package de.u2d.vos.server.infrastructure.module;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Conditional;

@Conditional(VosModuleCondition.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface VosModuleConditional {

  VosModule[] value();
}

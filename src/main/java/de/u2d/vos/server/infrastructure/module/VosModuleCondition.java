/*
 * Decides whether a bean marked with VosModuleConditional is registered. It matches as soon as one
 * listed module's vos.license.module property is true, so the listed modules combine with OR, and
 * an empty list never matches.
 */
package de.u2d.vos.server.infrastructure.module;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class VosModuleCondition implements Condition {

  @Override
  public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
    VosModule[] modules = (VosModule[]) metadata.getAnnotationAttributes(VosModuleConditional.class.getName()).get("value");
    String property = "";
    for (VosModule module : modules) {
      property = "vos.license.module." + module.toString();
      // getRequiredProperty throws if a listed module's key is absent.
      if (context.getEnvironment().getRequiredProperty(property, Boolean.class)) {
        return true;
      }
    }
    return false;
  }
}

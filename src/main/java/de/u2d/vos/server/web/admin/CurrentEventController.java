/*
 * Marks a class as a Spring controller and opts it into CurrentEventAdvice's current-event check.
 * RUNTIME retention lets Spring find the annotation.
 */
package de.u2d.vos.server.web.admin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Controller;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Controller
public @interface CurrentEventController {

}

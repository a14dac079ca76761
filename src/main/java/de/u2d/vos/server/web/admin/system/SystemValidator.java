/*
 * Spring Validator for VentariSystem that checks the name, URL and token are not null or empty and
 * asks SystemService whether the token is unique. Every failing check is recorded, so one call can
 * report several field errors at once.
 */
package de.u2d.vos.server.web.admin.system;

import com.google.common.base.Strings;

import de.u2d.vos.server.business.system.SystemService;
import de.u2d.vos.server.business.system.VentariSystem;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
public class SystemValidator implements Validator
{
  @Autowired
  SystemService systemSrvc;

  @Override
  public boolean supports(Class<?> clazz)
  {
    return VentariSystem.class.equals(clazz);
  }

  @Override
  public void validate(Object object, Errors errors)
  {
    VentariSystem system = (VentariSystem) object;
    
    if (Strings.isNullOrEmpty(system.getName()))
    {
      errors.rejectValue("name", "system.error.name.empty");
    }
    
    if (Strings.isNullOrEmpty(system.getUrl()))
    {
      errors.rejectValue("url", "system.error.url.empty");
    }
    
    // The uniqueness query runs only for a non-empty token, so a missing token yields one error
    // rather than two.
    if (Strings.isNullOrEmpty(system.getToken()))
    {
      errors.rejectValue("token", "system.error.token.empty");
    }
    else
    {
      if (!systemSrvc.isTokenUnique(system))
      {
        errors.rejectValue("token", "system.error.token.used");
      }
    }
  }
}

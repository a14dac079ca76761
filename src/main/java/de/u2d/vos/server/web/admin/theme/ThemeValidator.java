/*
 * Spring Validator that accepts exactly the Theme class and rejects a null or empty name with the
 * key theme.error.name.empty.
 */
package de.u2d.vos.server.web.admin.theme;

import com.google.common.base.Strings;

import de.u2d.vos.server.business.theme.Theme;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
public class ThemeValidator implements Validator
{
  @Override
  public boolean supports(Class<?> clazz)
  {
    return Theme.class.equals(clazz);
  }

  @Override
  public void validate(Object object, Errors errors)
  {
    Theme theme = (Theme) object;
    
    if (Strings.isNullOrEmpty(theme.getName()))
    {
      errors.rejectValue("name", "theme.error.name.empty");
    }
  }
}

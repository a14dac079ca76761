/*
 * Checks a submitted user before the admin form saves it. The login must be non-blank and unique
 * according to UserService. A default configuration, when set, must be one of the user's own
 * configurations.
 */
package de.u2d.vos.server.web.admin.user;

import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.business.user.User;
import de.u2d.vos.server.business.user.UserService;

import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
public class UserValidator implements Validator {

	@Autowired private UserService userSrvc;

	@Override
	public boolean supports(final Class<?> clazz) {
		return User.class.equals(clazz);
	}

	@Override
	public void validate(final Object object, final Errors errors) {
		final User user = (User) object;

		// Check: Login not empty && Login unique
		if(user.getLogin()==null || user.getLogin().trim().isEmpty()) {
			errors.rejectValue("login", "user.error.login.empty");
		} else if(!userSrvc.isLoginUnique(user)) {
			errors.rejectValue("login", "user.error.login.used");
		}

		// Check Default-Config
		if(user.getDefaultConfig() != null) {
			// The default config is matched against each configuration's id with equals. For
			// example, default 5 with configurations 3 and 5 passes, and default 7 is rejected.
			Stream<Configuration> foundConfigs = user.getConfigurations().stream()
					.filter(c -> c.getId().equals(user.getDefaultConfig()));
			if(foundConfigs.count() == 0) {
				errors.rejectValue("defaultConfig", "user.error.default-config");
			}
			// count() has already consumed the stream, and closing it afterwards is allowed.
			foundConfigs.close();
		}

	}
}

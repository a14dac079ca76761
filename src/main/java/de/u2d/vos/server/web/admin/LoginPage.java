/*
 * Maps AdminPageMapping.LOGIN, for any HTTP method, to the "login" view.
 */
package de.u2d.vos.server.web.admin;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class LoginPage {

	@RequestMapping(AdminPageMapping.LOGIN)
	public String login() {
		return "login";
	}
}

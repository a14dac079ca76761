/*
 * A controller for GET /admin that returns the "admin" view. Its path equals
 * AdminPageMapping.INDEX but is written out literally.
 */
package de.u2d.vos.server.web.admin;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/admin")
public class AdminIndexPage {

	@GetMapping
	public String indexAdmin() {
		return "admin";
	}
}

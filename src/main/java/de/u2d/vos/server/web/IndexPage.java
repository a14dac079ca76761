/*
 * A Spring MVC controller that answers GET "/" with the view named "index".
 */
package de.u2d.vos.server.web;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;

@Controller
public class IndexPage {

	@GetMapping("/")
	public String index() {
		return "index";
	}
}

/*
 * Applies to controllers marked with CurrentEventController. Before each of their handlers it
 * checks the session for "currentEvent" and throws NoCurrentEventException when it is missing. The
 * exception handler flashes an error message, stores the requested servlet path in the session as
 * "currentEventReferer" and redirects to the event page.
 */
package de.u2d.vos.server.web.admin;

import de.u2d.vos.server.infrastructure.MessageResolver;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.SessionAttribute;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@ControllerAdvice(annotations = CurrentEventController.class)
@SessionAttributes("currentEventReferer")
public class CurrentEventAdvice {

	@Autowired
	MessageResolver msg;

	@ModelAttribute
	public void currentSession(@SessionAttribute(value="currentEvent", required=false) CurrentEvent currentEvent) {
        if (currentEvent == null) {
            throw new NoCurrentEventException();
        }
    }

	@ExceptionHandler(NoCurrentEventException.class)
    public String redirect(RedirectAttributes redirectAttributes, Model model, HttpServletRequest request) {
        redirectAttributes.addFlashAttribute("alertError", msg.get("currentevent.not-set"));
        request.getSession().setAttribute("currentEventReferer", request.getServletPath());
        return "redirect:" + AdminPageMapping.EVENT;
    }
}

/*
 * Spring Security calls this handler after a successful admin login; it puts the stored event into
 * the session first, then leaves the redirect to its superclass.
 */
package de.u2d.vos.server.infrastructure;

import de.u2d.vos.server.business.user.VosUserService;
import de.u2d.vos.server.web.admin.AdminPageMapping;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationSuccessHandler;
import org.springframework.stereotype.Component;

/**
 * After an admin login the event this login chose last becomes the session's "currentEvent"
 * again, then the admin index is shown.
 */
@Component
public class AdminLoginSuccessHandler extends SimpleUrlAuthenticationSuccessHandler {

    /**
     * Injected into the field, so it is still null in the constructor and only usable once Spring
     * has built the bean.
     */
    @Autowired
    VosUserService vosUserSrvc;

    /**
     * Makes the admin index the default target URL that the superclass redirects to.
     */
    public AdminLoginSuccessHandler() {
        super(AdminPageMapping.INDEX);
    }

    @Override
    public void onAuthenticationSuccess(final HttpServletRequest request, final HttpServletResponse response,
            final Authentication authentication) throws IOException, ServletException {
        // Looks up by the login name. When the Optional is empty, the session is left as it was.
        // This step comes before super, which writes the redirect.
        vosUserSrvc.getCurrentEvent(authentication.getName())
                .ifPresent(ce -> request.getSession().setAttribute("currentEvent", ce));
        // Redirects to the admin index, then clears the authentication attributes that the
        // superclass keeps in the session.
        super.onAuthenticationSuccess(request, response, authentication);
    }
}

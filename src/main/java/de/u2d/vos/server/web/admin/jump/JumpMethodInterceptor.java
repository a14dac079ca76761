/*
 * After a controller method runs, adds navigation data to its view model. It adds a jumpKey naming
 * the current admin page and its path. When the request carries a jk parameter, it also adds the
 * decoded Jump as jumpBack. The page name comes from matching the controller's class-level
 * @RequestMapping against the static fields of AdminPageMapping.
 */
package de.u2d.vos.server.web.admin.jump;

import de.u2d.vos.server.web.admin.AdminPageMapping;

import java.lang.reflect.Modifier;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class JumpMethodInterceptor implements HandlerInterceptor {

	@Override
	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler,
			ModelAndView modelAndView) throws Exception {
		// Handlers that produce no view, such as @ResponseBody methods, get nothing added.
		if (modelAndView == null) return;
		
		HandlerMethod method = (HandlerMethod) handler;
		
		String servletPath = request.getServletPath();
        Class<?> clazz = method.getMethod().getDeclaringClass();
        // Paths ending in /new get no jumpKey of their own; jumpBack is still handled below.
        if (!servletPath.endsWith("/new")) {
	        boolean hasRequestAnnotation = clazz.isAnnotationPresent(RequestMapping.class);
	        if (hasRequestAnnotation) {
	            // Only the first path of the class mapping is compared.
	            String requestMappingPath = clazz.getAnnotation(RequestMapping.class).value()[0]; 
	            
	            // find the AdminPageMapping constant matching the controller's mapping
	            Arrays.asList(AdminPageMapping.class.getDeclaredFields()).stream()
	                .filter(f -> Modifier.isStatic(f.getModifiers()))
	                .filter(f -> { 
	                    try {
	                        // Compares by toString, so any static field whose value prints as the
	                        // path matches; fields that cannot be read are skipped.
	                        return requestMappingPath.equals(f.get(null).toString());
	                    } catch (IllegalArgumentException | IllegalAccessException e) {
	                        return false;
	                    }
	                })
	                .findAny()
	                .ifPresent(f -> modelAndView.addObject("jumpKey", new Jump(f.getName().toLowerCase(), servletPath).toKey()));
	        }
        }
        
        // Example: a field EVENT and path /admin/e/event/5 give the Base64 form of
        // event;/admin/e/event/5, which a later request can send back as jk.
        String jumpKeyParameter = request.getParameter("jk");
        if (jumpKeyParameter != null) {
        	modelAndView.addObject("jumpBack", Jump.parse(jumpKeyParameter));
        }
        
	}
}

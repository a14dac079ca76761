/*
 * Answers questions about the current HTTP request without taking the request as a parameter. It
 * fetches the request from Spring's thread-bound RequestContextHolder, so it only works on a
 * thread that is serving a request. The path tests run on the URI with the context path removed,
 * and each succeeds when any one of its arguments fits.
 */
package de.u2d.vos.server.infrastructure.navigation;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class UrlService {

	/**
	 * Returns true when both the parameter and the expected value are null, or when they are
	 * equal; a missing parameter never equals a non-null value.
	 */
	public boolean paramEquals(String paramKey, String equals) {
		String paramValue = request().getParameter(paramKey);

		if (paramValue == null && equals == null) {
			return true;
		}
		if (paramValue != null) {
			return paramValue.equals(equals);
		}
		return false;
	}
	
	public boolean matches(String... matches) {
		String uri = removeContextPath(request());
		
		for (String s : matches) {
			// String.matches needs the whole path to fit the regex, so "/events" does not match
			// "/events/5", but "/events/.*" does.
			if (uri.matches(s)) {
				return true;
			}
		}
		return false;
	}

	public boolean startsWith(String... startsWith) {
		String uri = removeContextPath(request());

		for (String s : startsWith) {
			if (uri.startsWith(s)) {
				return true;
			}
		}
		return false;
	}

	public boolean endsWith(String... endsWith) {
		String uri = removeContextPath(request());

		for (String s : endsWith) {
			if (uri.endsWith(s)) {
				return true;
			}
		}
		return false;
	}

	private HttpServletRequest request() {
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
	}

	/**
	 * E.g. the URI /app/events/5 with context path /app becomes /events/5.
	 */
	private String removeContextPath(HttpServletRequest req) {
		return req.getRequestURI().replaceFirst(req.getContextPath(), "");
	}
}

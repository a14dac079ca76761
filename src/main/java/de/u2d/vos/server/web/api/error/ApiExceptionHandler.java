package de.u2d.vos.server.web.api.error;

import de.u2d.vos.server.business.BusinessException;
import de.u2d.vos.server.infrastructure.MessageResolver;
import de.u2d.vos.server.ventari.api.VentariClientException;
import de.u2d.vos.server.web.api.ApiController;
import de.u2d.vos.server.web.api.Message;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Answers an {@link ApiException}, {@link VentariClientException} (e.g. an unknown participant) or
 * {@link BusinessException} (e.g. an unknown configuration) thrown by an API controller with
 * status 400 and an error {@link Message} whose text is the exception's message key resolved in
 * the request locale.
 */
@RestControllerAdvice(annotations = ApiController.class)
public class ApiExceptionHandler {

	private static final Logger LOG = LoggerFactory.getLogger(ApiExceptionHandler.class);

	@Autowired
	MessageResolver msg;

	@ExceptionHandler(ApiException.class)
	@ResponseStatus(HttpStatus.BAD_REQUEST)
	public Message handleApiException(ApiException e, Locale locale) {
		return error(e.getMessageKey(), locale);
	}

	@ExceptionHandler(VentariClientException.class)
	@ResponseStatus(HttpStatus.BAD_REQUEST)
	public Message handleVentariClientException(VentariClientException e, Locale locale) {
		return error(e.getMessageKey(), locale);
	}

	@ExceptionHandler(BusinessException.class)
	@ResponseStatus(HttpStatus.BAD_REQUEST)
	public Message handleBusinessException(BusinessException e, Locale locale) {
		return error(e.getMessageKey(), locale, e.getMessageArguments());
	}

	private Message error(String messageKey, Locale locale, Object... args) {
		LOG.info("api error: {}", messageKey);
		return Message.build().error().text(msg.get(messageKey, locale, args));
	}
}

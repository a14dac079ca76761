/*
 * Sends one SMS with an HTTP GET to the gateway URL from sms.gateway.url and returns the response
 * body as a string. The query is built from the configuration's SMSConfig, with from, ref and
 * debug added only when they apply.
 */
package de.u2d.vos.server.business.sms;

import de.u2d.vos.server.business.configuration.Configuration;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

@Component
public class SMSRestClient {
	@Value("${sms.gateway.url}")
	private String gatewayUrl;
	private RestTemplate restTemplate;
	
	public SMSRestClient() {
		this.restTemplate = new RestTemplate();
	}
	
	public String sendSMS(Configuration c, String message, String number) {
		SMSConfig smsConf = c.getSmsConfig();
		// The route is sent in lower case, so DIRECTPLUS becomes directplus. The number and
		// message are left as {to} and {message} templates and filled in at the end.
		UriComponentsBuilder ub = UriComponentsBuilder.fromHttpUrl(gatewayUrl)
				.queryParam("key", smsConf.getGatewayKey())
				.queryParam("route", smsConf.getRoute().toString().toLowerCase())
				.queryParam("to", "{to}")
				.queryParam("message", "{message}")
				.queryParam("concat", 1)
				.queryParam("charset", "UTF-8");
		if (smsConf.hasSenderId())
			ub.queryParam("from", smsConf.getSenderId());
		if (smsConf.hasReference())
			ub.queryParam("ref", smsConf.getReference());
		// Inactive configurations still call the gateway, but with debug=1.
		if (!smsConf.isSendingActive())
			ub.queryParam("debug", 1);
		// Calling encode() before buildAndExpand encodes the expanded number and message as whole
		// values, so characters such as + or & in them do not break the query.
		return restTemplate.getForObject(ub.encode().buildAndExpand(number, message).toUri(), String.class);
	}
}

/*
 * Implements the Ventari operations over HTTP with a Spring RestTemplate backed by Apache
 * HttpClient. Each call builds a URI from the slash-terminated system URL plus a relative
 * "rest.v2/..." path, mostly scoped by the builder's event id, sends an Authorization header, and
 * unwraps the response envelope through evaluateResponse. Transport failures are logged and
 * rethrown as VentariClientException with status 500; envelope errors carry the server's own
 * status and error. Participant saves POST a PostParticipant and then reload the stored record,
 * and the event configuration combines three GETs.
 */
package de.u2d.vos.server.ventari.api.rest;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.u2d.vos.server.infrastructure.BasicAuth;
import de.u2d.vos.server.ventari.api.VentariClient;
import de.u2d.vos.server.ventari.api.VentariClientException;
import de.u2d.vos.server.ventari.api.VentariStatus;
import de.u2d.vos.server.ventari.dto.EventConfig;
import de.u2d.vos.server.ventari.dto.File;
import de.u2d.vos.server.ventari.dto.MailMerge;
import de.u2d.vos.server.ventari.dto.Participant;
import de.u2d.vos.server.ventari.dto.ParticipantSearch;
import de.u2d.vos.server.ventari.dto.ParticipantStatus;
import de.u2d.vos.server.ventari.dto.TokenValue;
import de.u2d.vos.server.ventari.dto.TokenValueList;
import de.u2d.vos.server.ventari.dto.VentariAuthToken;
import de.u2d.vos.server.web.api.search.Page;

import java.net.URI;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.TrustStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class VentariRestClient extends VentariClient {

	private static final Logger LOG = LoggerFactory.getLogger(VentariRestClient.class);

	/**
	 * Built once in the constructor and reused for every call this client makes.
	 */
	private RestTemplate restTemplate;

	public VentariRestClient(Builder builder) {
		super(builder);
		createRestTemplate();
	}

	/**
	 * restPath must not start with a slash, because systemUrl already ends with one.
	 */
	private UriComponentsBuilder getUriBuilder(String restPath) {
		return UriComponentsBuilder.fromHttpUrl(this.systemUrl + restPath);
	}

	/**
	 * creates new rest template, trusts the certificates of the default trust store
	 */
	private void createRestTemplate() {
		// Loading the trust material can throw these checked key exceptions; if it does, the
		// client uses a request factory with its own default HttpClient instead.
		try {
			SSLConnectionSocketFactory socketFactory = new SSLConnectionSocketFactory(
					new SSLContextBuilder().loadTrustMaterial(null, (TrustStrategy) null).build());
			CloseableHttpClient httpClient = HttpClients.custom().setSSLSocketFactory(socketFactory).build();
			this.restTemplate = new RestTemplate(new HttpComponentsClientHttpRequestFactory(httpClient));
		} catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
			// fall back to default SSL settings
			this.restTemplate = new RestTemplate(new HttpComponentsClientHttpRequestFactory());
		}
	}

	/**
	 * The bearer token wins when both are set and is sent as stored, with no scheme added; basic
	 * auth supplies its own token string; with neither set, the header value is empty.
	 */
	private String getAuthorization() {
		if (this.bearerToken != null) {
			return this.bearerToken;
		}
		if (basicAuth != null) {
			return basicAuth.getToken();
		}
		return "";
	}

	/**
	 * A header-only entity with no body, used for every GET.
	 */
	@SuppressWarnings("rawtypes")
	private HttpEntity<String> getHttpHeaders() {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Authorization", getAuthorization());
		return new HttpEntity(headers);
	}

	/**
	 * Checks two layers, the HTTP status and the status field inside the body. Example: HTTP 200
	 * with body status 201 returns the data; HTTP 200 with body status 404 throws with 404 and the
	 * body's error; a 2xx without a body throws with the HTTP code. Under RestTemplate's default
	 * error handler, 4xx and 5xx replies arrive as RestClientException instead and are mapped by
	 * the callers.
	 */
	private <T> T evaluateResponse(ResponseEntity<? extends Response<T>> response) throws VentariClientException {
		if (response.getStatusCode().is2xxSuccessful() && response.hasBody()) {
			if (response.getBody().getStatus() == 200 || response.getBody().getStatus() == 201) {
				return response.getBody().getData();
			} else {
				throw new VentariClientException(response.getBody());
			}
		} else {
			throw new VentariClientException(response.getStatusCode().value());
		}
	}

	@SuppressWarnings("rawtypes")
	private <T> T callGET(URI uri, Class<? extends Response<T>> responseType) throws VentariClientException {
		try {
			ResponseEntity<? extends Response<T>> response = this.restTemplate.exchange(uri, HttpMethod.GET,
					getHttpHeaders(), responseType);
			return evaluateResponse(response);
		} catch (RestClientException e) {
			LOG.warn("could not call ventari rest api: " + e.getMessage());
			throw new VentariClientException(500);
		}
	}

	/**
	 * Same error mapping as callGET, but the caller supplies the whole entity, including the body
	 * and headers.
	 */
	private <T> T callPOST(URI uri, HttpEntity<?> entity, Class<? extends Response<T>> responseType)
			throws VentariClientException {
		try {
			ResponseEntity<? extends Response<T>> response = this.restTemplate.exchange(uri, HttpMethod.POST, entity,
					responseType);
			return evaluateResponse(response);
		} catch (RestClientException e) {
			LOG.warn("could not call ventari rest api: " + e.getMessage());
			throw new VentariClientException(500);
		}
	}

	/**
	 * Lists the event's mail merges; an empty result comes back as an empty list.
	 */
	public List<MailMerge> listMailMerge() throws VentariClientException {
		URI uri = getUriBuilder("rest.v2/mailmerge/{eventId}").buildAndExpand(this.eventId).toUri();
		MailMergeResponse.MailMergeResponseData data = callGET(uri, MailMergeResponse.class);
		return data.determineResult();
	}

	/**
	 * Optional query parameters are appended only when given. E.g. zip true and participant 5
	 * without a language give
	 * ".../mailmerge/{eventId}/{mailMergeId}?isZipFile=1&participantIds=5", with the two path
	 * variables expanded in that order.
	 */
	private MailMergeResponse.MailMergeResponseData getMailMergeResponseData(int mailMergeId, Integer participantId, Integer language, boolean zip)
			throws VentariClientException {
		final UriComponentsBuilder uriBuilder = getUriBuilder("rest.v2/mailmerge/{eventId}/{mailMergeId}");
		if (zip) {
			uriBuilder.queryParam("isZipFile", 1);
		}
		if (participantId != null) {
			uriBuilder.queryParam("participantIds", participantId);
		}
		if (language != null) {
			uriBuilder.queryParam("languageId", language);
		}
		URI uri = uriBuilder.buildAndExpand(this.eventId, mailMergeId).toUri();
		return callGET(uri, MailMergeResponse.class);
	}

	public byte[] createPDF(int mailMergeId, Integer participantId, Integer language) throws VentariClientException {
		MailMergeResponse.MailMergeResponseData responseData = getMailMergeResponseData(mailMergeId, participantId, language, false);
		// The basic decoder expects plain base64 without line breaks; determinePDF chooses which
		// text is decoded.
		return Base64.getDecoder().decode(responseData.determinePDF());
	}

	/**
	 * The ZIP counterpart: it requests isZipFile=1 and decodes the text chosen by determineZIP.
	 */
	public byte[] createZIP(int mailMergeId, Integer participantId, Integer language) throws VentariClientException {
		MailMergeResponse.MailMergeResponseData responseData = getMailMergeResponseData(mailMergeId, participantId, language, true);
		return Base64.getDecoder().decode(responseData.determineZIP());
	}

	/**
	 * returns the uploaded file base64 encoded as plain string
	 */
	public String getFileAsBase64(int participantId, int fieldId) throws VentariClientException {
		// Upload lookups put the participant and field in the path and the event id in the query.
		URI uri = getUriBuilder("rest.v2/participants/{participantId}/uploads/{fieldId}")
				.queryParam("eventId", this.eventId).buildAndExpand(participantId, fieldId).toUri();
		return callGET(uri, FileResponse.class).getAsBase64();
	}

	/**
	 * file content base64 encoded in attribute of data object
	 */
	public File getFile(int participantId, int fieldId) throws VentariClientException {
		URI uri = getUriBuilder("rest.v2/participants/{participantId}/uploads/{fieldId}")
				.queryParam("eventId", this.eventId).buildAndExpand(participantId, fieldId).toUri();
		FileResponse.FileResponseData responseData = callGET(uri, FileResponse.class);
		File file = new File();
		file.setName(responseData.getFileName());
		// The content is decoded to raw bytes here, while the name and MIME type are copied
		// unchanged.
		file.setContent(Base64.getDecoder().decode(responseData.getContent()));
		file.setMimeType(responseData.getMimeType());
		return file;
	}

	@Override
	public VentariStatus checkVentari() {
		URI uri = getUriBuilder("rest.v2/token/health").build().toUri();
		boolean health = callGET(uri, HealthResponse.class).health;
		if (health) {
			return VentariStatus.STATUS_OK;
		} else {
			return VentariStatus.STATUS_ERROR;
		}
	}

	@Override
	public Participant loadParticipant(int participantId) {
		URI uri = getUriBuilder("rest.v2/participants/{participantId}").queryParam("eventId", this.eventId)
				.buildAndExpand(participantId).toUri();
		ParticipantSearch ps = callGET(uri, ParticipantSearchResponse.class);
		int cntParticipants = ps.getParticipants().size();
		if (cntParticipants == 1) {
			return ps.getParticipants().get(0);
		} else if (cntParticipants == 0) {
			throw new VentariClientException("participant.not-found");
		}
		throw new VentariClientException("participant.not-unique");
	}

	/**
	 * Posts the body with its own header set, then reloads the participant by the id in the reply,
	 * so callers get the server's full record; a missing reply or an id of 0 throws
	 * "participant.not-unique".
	 */
	private Participant saveParticipant(PostParticipant p) {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Authorization", getAuthorization());
		HttpEntity<PostParticipant> entity = new HttpEntity<>(p, headers);
		// A null id expands to an empty segment, giving ".../participants/"; create passes 0, so
		// its path ends in "/0".
		URI uri = getUriBuilder("rest.v2/participants/{participantId}").buildAndExpand(p.getParticipantId() != null ? p.getParticipantId() : "").toUri();
		Participant ps = callPOST(uri, entity, ParticipantSaveResponse.class);
		if (ps != null && ps.getId() != 0) {
			return loadParticipant(ps.getId());
		}
		throw new VentariClientException("participant.not-unique");

	}

	@Override
	public Participant createParticipant(TokenValueList values) {
		PostParticipant p = new PostParticipant();
		// Id 0 marks a new record; because it is set before addValues, any "id" token in values is
		// kept as a field.
		p.setParticipantId(0);
		p.setEventId(this.eventId);
		p.addValues(values);
		return saveParticipant(p);
	}

	@Override
	public Participant updateParticipant(int participantId, TokenValueList values) {
		PostParticipant p = new PostParticipant();
		p.setParticipantId(participantId);
		p.setEventId(this.eventId);
		p.addValues(values);
		return saveParticipant(p);
	}

	@Override
	public ParticipantSearch searchParticipant(TokenValueList values, Page page, String sort) {
		// sort and filters are URI variables, so '&', '=' or '+' in them are encoded
		Map<String, Object> params = new HashMap<>();
		params.put("sort", sort);
		UriComponentsBuilder uriBuilder = getUriBuilder("rest.v2/participants").queryParam("event", this.eventId)
				.queryParam("count", page.getItemsPerPage()).queryParam("page", page.getNumber()).queryParam("sort", "{sort}");

		Optional<TokenValue> optFieldStatus = values.get("status");
		if (optFieldStatus.isPresent()) {
			uriBuilder.queryParam("filterStatus", "{filterStatus}");
			params.put("filterStatus", optFieldStatus.get().getValue());
			values.removeVal("status");
		}
		Optional<TokenValue> optFieldId = values.get("id");
		if (optFieldId.isPresent()) {
			uriBuilder.queryParam("filterId", "{filterId}");
			params.put("filterId", optFieldId.get().getValue());
			values.removeVal("id");
		}
		// Skipped when no tokens remain, so no empty filterFields parameter is sent.
		if (!values.getValues().isEmpty()) {
			String fieldsString = null;
			try {
				fieldsString = new ObjectMapper().writeValueAsString(values.toMap());
			} catch (JsonProcessingException e) {
				throw new VentariClientException("could not create parameter 'filterFields'", e);
			}
			uriBuilder.queryParam("filterFields", "{filterFields}");
			params.put("filterFields", fieldsString);
		}

		// Each placeholder added above has a matching entry in params, which buildAndExpand
		// requires.
		URI uri = uriBuilder.encode().buildAndExpand(params).toUri();
		return callGET(uri, ParticipantSearchResponse.class);
	}

	private List<ParticipantStatus> readParticipantStatus() {
		URI uri = getUriBuilder("rest.v2/participantfields/{eventId}/status").buildAndExpand(this.eventId).toUri();
		return callGET(uri, StatusResponse.class).getStatus();
	}

	/**
	 * Exactly one event must come back; any other count throws "event.not-unique".
	 */
	public EventsResponse.Event loadEvent() {
		URI uri = getUriBuilder("rest.v2/events/{eventId}").buildAndExpand(this.eventId).toUri();
		EventsResponse.EventsResponseData erd = callGET(uri, EventsResponse.class);
		if (erd.getEvents().size() == 1) {
			return erd.getEvents().get(0);
		} else {
			throw new VentariClientException("event.not-unique");
		}
	}

	@Override
	public EventConfig readEventConfig() {
		URI uri = getUriBuilder("rest.v2/participantfields/{eventId}").buildAndExpand(this.eventId).toUri();
		FieldsResponse.FieldsResponseData data = callGET(uri, FieldsResponse.class);
		EventConfig eventConfig = new EventConfig();
		eventConfig.setGroups(data.getGroups());
		eventConfig.setStatus(readParticipantStatus());
		EventsResponse.Event event = loadEvent();
		eventConfig.setName(event.getName());
		return eventConfig;
	}

	/**
	 * Requests a token without the client's stored credentials: an empty refresh token sends basic
	 * auth built from user and password, otherwise "Bearer " plus the refresh token; errors are
	 * mapped as in callGET.
	 */
	public VentariAuthToken getAuthToken(String user, String password, String refreshToken) {
		URI uri = getUriBuilder("rest.v2/token").build().toUri();
		HttpHeaders headers = new HttpHeaders();
		headers.add("Authorization", refreshToken.length() == 0 ? new BasicAuth(user, password).getToken() : "Bearer "+refreshToken);
		try {
			ResponseEntity<TokenResponse> response = this.restTemplate.exchange(uri, HttpMethod.POST, new HttpEntity<>(headers),
					TokenResponse.class);
			return evaluateResponse(response);
		} catch (RestClientException e) {
			LOG.warn("could not call ventari rest api: " + e.getMessage());
			throw new VentariClientException(500);
		}
	}

}

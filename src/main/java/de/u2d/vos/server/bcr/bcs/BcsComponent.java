/*
 * Calls a remote scan service over REST. It sends the configured API key as a header on every
 * request. At startup it fetches the list of field names the service supports. scan posts a base64
 * image with the wanted fields and languages and flattens the returned fields into a name-to-value
 * map.
 */
package de.u2d.vos.server.bcr.bcs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * The bean is created only when both the URL and the API key properties are set.
 */
@Component
@ConditionalOnProperty(name = { "bcr.bcs.url", "bcr.bcs.api-key" })
public class BcsComponent {

    private static final Logger LOG = LoggerFactory.getLogger(BcsComponent.class);

    @Value("${bcr.bcs.url}")
    private String bcsUrl;

    @Value("${bcr.bcs.api-key}")
    private String apiKey;

    @Value("${bcr.bcs.languages}")
    private String languages;

    // Uses the Apache HttpComponents request factory rather than the JDK default.
    private RestTemplate restTemplate = new RestTemplate(new HttpComponentsClientHttpRequestFactory());

    // Field names are cached after the first successful fetch; an empty list means the fetch
    // failed or the service returned none.
    private List<String> fields;

    private HttpHeaders getHttpHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.add("ApiKey", apiKey);
        return headers;
    }

    // Runs once after injection; a failure is logged rather than thrown, so the application still
    // starts.
    @PostConstruct
    private void initFields() {
        try {
            ResponseEntity<String[]> response = this.restTemplate.exchange(this.bcsUrl + "/api/scan/fields",
                    HttpMethod.GET, new HttpEntity<>(getHttpHeaders()), String[].class);
            this.fields = Arrays.asList(response.getBody());
        } catch (RestClientException e) {
            LOG.warn("could not read fields from BCS", e);
            // An empty list here makes getFieldNames retry the request on its next call.
            this.fields = new ArrayList<>();
        }
    }

    /**
     * send request to BCS to scan the given image
     */
    public Map<String, String> scan(String imageAsBase64, List<String> fields) throws RestClientException {
        ScanRequest scanRequest = new ScanRequest();
        scanRequest.setImage(imageAsBase64);
        scanRequest.setFields(fields);
        // Languages come from a comma-separated property, e.g. "de,en" becomes ["de","en"]; the
        // parts are not trimmed, so "de, en" yields " en".
        scanRequest.setLanguages(Arrays.asList(this.languages.split(",")));

        HttpEntity<ScanRequest> entity = new HttpEntity<>(scanRequest, getHttpHeaders());

        ResponseEntity<ScanResult> response = this.restTemplate.exchange(this.bcsUrl + "/api/scan", HttpMethod.POST,
                entity, ScanResult.class);

        // Collectors.toMap throws IllegalStateException if two fields share a name, and
        // NullPointerException if a value is null.
        return response.getBody().getFields().stream()
                .collect(Collectors.toMap(ScanField::getName, ScanField::getValue));
    }

    public List<String> getFieldNames() {
        // Each call retries the fetch while the cache is empty, so an unreachable service costs
        // one request per call.
        if (this.fields == null || this.fields.isEmpty()) {
            initFields();
        }
        return this.fields;
    }

}

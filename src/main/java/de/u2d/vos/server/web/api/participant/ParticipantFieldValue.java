/*
 * One field value of a participant as sent to the client, holding the field id, token, value and
 * an optional phone link. PhoneApiListener matches values to phone fields by id and sets the link
 * when the phone configuration uses links.
 */
package de.u2d.vos.server.web.api.participant;

import com.fasterxml.jackson.annotation.JsonInclude;

public class ParticipantFieldValue {
    private long id;
    private String token;
    private String value;
    /**
     * Left out of the JSON while null, so values without a phone link carry no phoneHref key.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String phoneHref;

    public ParticipantFieldValue() {

    }

    public ParticipantFieldValue(long fieldId, String value) {
        this();
        this.id = fieldId;
        this.value = value;
    }

    /**
     * Sets the token as well; the two-argument constructor leaves it null.
     */
    public ParticipantFieldValue(long fieldId, String value, String token) {
        this.id = fieldId;
        this.value = value;
        this.token = token;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getPhoneHref() {
        return phoneHref;
    }

    public void setPhoneHref(String phoneHref) {
        this.phoneHref = phoneHref;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

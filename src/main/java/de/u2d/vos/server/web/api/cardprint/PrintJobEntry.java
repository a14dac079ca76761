package de.u2d.vos.server.web.api.cardprint;

/**
 * State of the print job for one participant. Info is the translated text and stays null when
 * the job has none.
 */
public class PrintJobEntry {

	private Integer participantId;
	private String status;
	private String info;

	public Integer getParticipantId() {
		return participantId;
	}
	public void setParticipantId(Integer participantId) {
		this.participantId = participantId;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
}

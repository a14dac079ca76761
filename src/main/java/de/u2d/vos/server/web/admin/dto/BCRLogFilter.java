package de.u2d.vos.server.web.admin.dto;

import java.util.Date;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * Backing form of the BCR log overview. Empty values mean no filter; the dates are days as sent
 * by a date input.
 */
public class BCRLogFilter {

	private String type;

	@DateTimeFormat(pattern = "yyyy-MM-dd")
	private Date dateFrom;

	@DateTimeFormat(pattern = "yyyy-MM-dd")
	private Date dateTo;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(Date dateFrom) {
		this.dateFrom = dateFrom;
	}

	public Date getDateTo() {
		return dateTo;
	}

	public void setDateTo(Date dateTo) {
		this.dateTo = dateTo;
	}
}

/*
 * Pairs one mail merge with an optional printer, embedded as a value in a configuration's
 * assignment list. Equality and hashing look only at the mail merge, so two assignments of the
 * same merge with different printers count as equal.
 */
package de.u2d.vos.server.business.mailmerge;

import de.u2d.vos.server.business.equipment.Equipment;

import java.util.Objects;

import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;

@Embeddable
public class MailMergeAssignment {
	
	@ManyToOne
	private MailMerge mailMerge;
	
	@ManyToOne
	private Equipment printer;
	
	@Override
	public int hashCode() {
		return Objects.hash(mailMerge);
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if ((obj == null) || (getClass() != obj.getClass())) {
			return false;
		}
		final MailMergeAssignment other = (MailMergeAssignment) obj;
		return Objects.equals(mailMerge, other.mailMerge);
	}
	
	
	/**
	 * Needs mailMerge to be set; with it null this throws NullPointerException.
	 */
	public String getScope() {
		return mailMerge.getScope();
	}
	
	/**
	 * A missing printer means the document is downloaded rather than printed.
	 */
	public boolean isDownload() {
		return (printer == null);
	}
	
	
	public MailMerge getMailMerge() {
		return mailMerge;
	}
	
	public void setMailMerge(final MailMerge mailMerge) {
		this.mailMerge = mailMerge;
	}
	
	public Equipment getPrinter() {
		return printer;
	}
	
	public void setPrinter(final Equipment printer) {
		this.printer = printer;
	}
	
	
}

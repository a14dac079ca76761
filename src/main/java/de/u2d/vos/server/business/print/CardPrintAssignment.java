/*
 * Embeddable pairing of a card template with the printer that prints it, stored as one row of a
 * card print config's assignment list.
 */
package de.u2d.vos.server.business.print;

import de.u2d.vos.server.business.cardtemplate.CardTemplate;
import de.u2d.vos.server.business.equipment.Equipment;

import java.util.Objects;

import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;

@Embeddable
public class CardPrintAssignment {

	@ManyToOne
	private CardTemplate cardTemplate;

	@ManyToOne
	private Equipment printer;


	public CardPrintAssignment() {
	}

	public CardPrintAssignment(CardTemplate cardTemplate) {
		this.cardTemplate = cardTemplate;
	}

	public CardPrintAssignment(CardTemplate cardTemplate, Equipment printer) {
		this.cardTemplate = cardTemplate;
		this.printer = printer;
	}

	/**
	 * Hash and equality use only the card template, so two assignments for the same template but
	 * with different printers are equal.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(this.cardTemplate);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		final CardPrintAssignment other = (CardPrintAssignment) obj;
		return Objects.equals(this.cardTemplate, other.cardTemplate);
	}


	// Getters Setters

	public CardTemplate getCardTemplate() {
		return cardTemplate;
	}


	public void setCardTemplate(CardTemplate cardTemplate) {
		this.cardTemplate = cardTemplate;
	}


	public Equipment getPrinter() {
		return printer;
	}


	public void setPrinter(Equipment printer) {
		this.printer = printer;
	}

}

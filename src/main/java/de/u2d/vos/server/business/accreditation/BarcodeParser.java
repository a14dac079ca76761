package de.u2d.vos.server.business.accreditation;

import com.google.common.primitives.Ints;

import java.util.Optional;

public abstract class BarcodeParser {
	
	/**
	 * For eventId 12, both "12-345" and "12345" give 345. Returns empty when there is no event
	 * prefix or the remainder is not all digits or beyond the int range.
	 */
	public static Optional<Integer> getParticipantId(long eventId, String scanned) {
		if (scanned == null || scanned.isEmpty()) {
			return Optional.empty();
		}

		String eIdString = String.valueOf(eventId);
		String pIdString = null;
		// Splits at every digit/non-digit boundary, so "12-345" becomes "12", "-", "345".
		String[] splitted = scanned.split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");

		if (splitted.length == 3 && eIdString.equals(splitted[0])) {
			pIdString = splitted[2];

		} else if (scanned.startsWith(eIdString)) {
			pIdString = scanned.substring(eIdString.length(), scanned.length());
		}

		if (pIdString != null && !pIdString.isEmpty() && pIdString.chars().allMatch(Character::isDigit)) {
			return Optional.ofNullable(Ints.tryParse(pIdString));
		} else {
			return Optional.empty();
		}
	}

}

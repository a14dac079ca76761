/*
 * An abstract base that keeps translations in insertion order. addTranslation appends without
 * checking for duplicates. getTranslationValue returns the value of the first entry whose iso2
 * matches case-insensitively, or null when none does.
 */
package de.u2d.vos.server.ventari.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public abstract class TranslationList {

	// -------------------- Attributes --------------------

	protected List<Translation> translations = new ArrayList<>();

	// -------------------- Constructors --------------------

	protected TranslationList() {

	}

	// -------------------- Methods --------------------

	public void addTranslation(String value, String iso2) {
		translations.add(new Translation(value, iso2));
	}

	public String getTranslationValue(String iso2) {
		// If the same iso2 was added twice, the earlier entry wins. An entry with a null iso2
		// throws NullPointerException when the search reaches it.
		Optional<Translation> translation = translations.stream().filter(t -> t.getIso2().equalsIgnoreCase(iso2)).findFirst();
		if(!translation.isPresent()) {
			return null;
		}
		return translation.get().getValue();
	}

	// -------------------- Getters & Setters --------------------

	public List<Translation> getTranslations() {
		return translations;
	}

	public void setTranslations(List<Translation> translations) {
		this.translations = translations;
	}
}

/*
 * An ordered list of token/value entries, keyed case-insensitively. get returns the first match;
 * putVal updates that match in place or appends a new entry. putUploadVal swaps any existing entry
 * for a parsed TokenUploadValue, and removeVal drops the first match. toMap exports every entry
 * whose value is not null.
 */
package de.u2d.vos.server.ventari.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class TokenValueList {

	// -------------------- Attributes --------------------

	protected List<TokenValue> values = new ArrayList<>();

	// -------------------- Constructor --------------------

	public TokenValueList() {
	}

	public TokenValueList(Map<String, String> map) {
		this();
		// Each pair goes through putVal, so keys that differ only in case collapse into one entry.
		// The value met later in the map's iteration order wins.
		map.forEach((k, v) -> putVal(k, v));
	}

	// -------------------- Methods --------------------

	public Optional<TokenValue> get(String token) {
		// A null token argument matches nothing, because equalsIgnoreCase(null) returns false.
		return values.stream().filter(t -> t.getToken().equalsIgnoreCase(token)).findFirst();
	}

	public String getVal(String token) {
		Optional<TokenValue> opt = get(token);
		return opt.isPresent() ? opt.get().getValue() : null;
	}

	public TokenValueList putVal(String token, String value) {
		Optional<TokenValue> opt = get(token);
		if(opt.isPresent()) {
			// Only the value changes; the stored token keeps its original casing and its position.
			opt.get().setValue(value);
		}
		else {
			values.add(new TokenValue(token, value));
		}
		return this;
	}

	public TokenValueList putUploadVal(String token, String base64) {
		// Removing first keeps a single entry per token, even when a plain value was stored
		// before.
		removeVal(token);
		values.add(new TokenUploadValue(token, base64));
		return this;
	}

	public TokenValueList removeVal(String token) {
		Optional<TokenValue> opt = get(token);
		if(opt.isPresent()) {
			values.remove(opt.get());
		}
		return this;
	}

	public Map<String, String> toMap() {
		// Upload entries have a null value after parsing, so they are left out. Tokens that are
		// exact duplicates, which can only get in through setValues or the live list, make
		// Collectors.toMap throw IllegalStateException.
		return values.stream()
				.filter(tv -> tv.getValue() != null)
				.collect(Collectors.toMap(TokenValue::getToken, TokenValue::getValue));
	}

	public boolean isEmpty() {
		return values.isEmpty();
	}

	// -------------------- Getters & Setters --------------------

	public List<TokenValue> getValues() {
		// Returns the live list, so changes made by the caller act on this object.
		return values;
	}

	public void setValues(List<TokenValue> values) {
		this.values = values;
	}
}

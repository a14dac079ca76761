/*
 * Kinds of module activation, each with a short code.
 */
package de.u2d.vos.server.business.configuration;

public enum ModuleActivationType {
	MODULE("m"),
	QUICKSEARCH("qs");

	private String shortVal;
	
	ModuleActivationType(String shortVal) {
		this.shortVal = shortVal;
	}
	
	/**
	 * Returns m for MODULE and qs for QUICKSEARCH.
	 */
	public String shortVal() {
		return shortVal;
	}
}

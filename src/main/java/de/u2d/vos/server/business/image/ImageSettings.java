/*
 * Relative image storage directory, resolved against the process working directory.
 */
package de.u2d.vos.server.business.image;

public abstract class ImageSettings {

	public static final String STORAGE_DIR = "data/images";
	
}

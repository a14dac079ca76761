/*
 * Upload field kinds, each paired with a FontAwesome icon constant; both signature kinds share the
 * pen icon.
 */
package de.u2d.vos.server.business.field;

import de.u2d.vos.server.business.FontAwesome;

public enum UploadFieldType {

	CONTENT(FontAwesome.S_IMAGE),
	FLAG(FontAwesome.S_CHECK_SQUARE),
	DOWNLOAD(FontAwesome.S_DOWNLOAD),
	FILEUPLOAD(FontAwesome.S_UPLOAD),
	CAMERA(FontAwesome.S_CAMERA),
	SIGNATURE(FontAwesome.S_PEN),
	SIGNATURE_PAD(FontAwesome.S_PEN);
	
	public final FontAwesome icon;
	
	UploadFieldType(FontAwesome icon) {
		this.icon = icon;
	}
	
}

/*
 * Base for objects that tell a client how business card recognition is set up for one screen.
 * initBcrIntegration turns a BCRConfig into a BcrSetting: image capture for BCS, the device for
 * card scan, the source letter and the optional card field id.
 */
package de.u2d.vos.server.web.api.bcr;

import de.u2d.vos.server.business.bcr.BCRConfig;

public abstract class BcrIntegration {

	/**
	 * The image flag defaults to true, so tools other than BCS and card scan still select image
	 * capture.
	 */
	static class BcrSetting {
		//MODE: images instead of def card scan
		private boolean image = true;
		
		private Character source;
		
		private Long bcFieldId;
		
		BcrSetting(Character source) {
			this.source = source;
		}
		public boolean isImage() {
			return image;
		}
		public void setImage(boolean image) {
			this.image = image;
		}
		public Character getSource() {
			return source;
		}
		public void setSource(Character source) {
			this.source = source;
		}
		public Long getBcFieldId() {
			return bcFieldId;
		}
		public void setBcFieldId(Long bcFieldId) {
			this.bcFieldId = bcFieldId;
		}
	}

	private BcrSetting bcr;
	
	/**
	 * Initialize the BcrIntegration.
	 */
	public void initBcrIntegration(BCRConfig bcrConfig, Character source) {
		// A null configuration leaves the setting unchanged, which is null unless setBcr or an
		// earlier initialization set it.
		if (bcrConfig == null) {
			return;// no work
		}
		bcr = new BcrSetting(source);
		
		if (BCRConfig.BCR_BCS.equals(bcrConfig.getTool())) {
			bcr.setImage(true);
		}
		else if (BCRConfig.BCR_CARD_SCAN.equals(bcrConfig.getTool())) {
			bcr.setImage(false);
		}
		// The id stays null when the configuration names no card field.
		if (bcrConfig.getCardField() != null) {
			bcr.setBcFieldId(bcrConfig.getCardField().getId());
		}
	}

	public BcrSetting getBcr() {
		return bcr;
	}

	public void setBcr(BcrSetting bcr) {
		this.bcr = bcr;
	}
	
	

}

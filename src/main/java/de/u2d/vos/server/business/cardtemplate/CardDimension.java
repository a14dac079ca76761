/*
 * Fixed width and height pairs for card formats; CardTemplate's no-argument constructor takes its
 * default size from CARD_CR80 and converts these values to pixels as millimetres.
 */
package de.u2d.vos.server.business.cardtemplate;

public enum CardDimension {
	
	CARD_CR80(85.9,54.0), CARD_CR90(92,60), CARD_CR100(98.5,67), CARD_ID2(105,74), CARD_ID3(88,125), CARD_LARGE(139.7, 88.9),
	BROTHER_NAMEPLATE(100, 62);
	
	private final double width;
	private final double height;
	
	private CardDimension(double width, double height) {
		this.width=width;
		this.height=height;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}
	
	

}

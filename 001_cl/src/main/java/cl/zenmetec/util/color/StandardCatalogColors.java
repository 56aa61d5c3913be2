/*
 * Lists thirteen standard AWT colors as catalog entries. Each entry has an id from 0 to 12 in
 * declaration order, the AWT Color, its packed ARGB int cached once from getRGB, and a name equal
 * to the constant's own name.
 */
package cl.zenmetec.util.color;

import java.awt.Color;

public enum StandardCatalogColors implements CatalogColor {

	/**
	 * getRGB puts alpha in the top byte, so opaque WHITE packs to 0xFFFFFFFF, which reads as -1 as
	 * an int.
	 */
	WHITE(0, Color.WHITE, Color.WHITE.getRGB(), "WHITE"), //
	LIGHT_GRAY(1, Color.LIGHT_GRAY, Color.LIGHT_GRAY.getRGB(), "LIGHT_GRAY"), //
	GRAY(2, Color.GRAY, Color.GRAY.getRGB(), "GRAY"), //
	DARK_GRAY(3, Color.DARK_GRAY, Color.DARK_GRAY.getRGB(), "DARK_GRAY"), //
	BLACK(4, Color.BLACK, Color.BLACK.getRGB(), "BLACK"), //
	RED(5, Color.RED, Color.RED.getRGB(), "RED"), //
	PINK(6, Color.PINK, Color.PINK.getRGB(), "PINK"), //
	ORANGE(7, Color.ORANGE, Color.ORANGE.getRGB(), "ORANGE"), //
	YELLOW(8, Color.YELLOW, Color.YELLOW.getRGB(), "YELLOW"), //
	GREEN(9, Color.GREEN, Color.GREEN.getRGB(), "GREEN"), //
	MAGENTA(10, Color.MAGENTA, Color.MAGENTA.getRGB(), "MAGENTA"), //
	CYAN(11, Color.CYAN, Color.CYAN.getRGB(), "CYAN"), //
	BLUE(12, Color.BLUE, Color.BLUE.getRGB(), "BLUE"), //
	;

	/**
	 * This is the same instance as PINK, so a check against INVALID_COLOR also matches a real
	 * PINK.
	 */
	public final static CatalogColor INVALID_COLOR = PINK;

	final Color color;
	final int rgbColor;
	final int id;
	final String name;

	StandardCatalogColors(int id, Color color, int rgbColor, String name) {
		this.id = id;
		this.color = color;
		this.rgbColor = rgbColor;
		this.name = name;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Color getColor() {
		return color;
	}

	@Override
	public int getRGBColor() {
		return rgbColor;
	}
}

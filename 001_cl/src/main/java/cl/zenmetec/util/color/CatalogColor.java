/*
 * Describes a catalog color by id, name, AWT Color and packed RGB int.
 */
package cl.zenmetec.util.color;

import java.awt.Color;

public interface CatalogColor {
	
	public int getId();

	public String getName();

	public Color getColor();

	public int getRGBColor();
}

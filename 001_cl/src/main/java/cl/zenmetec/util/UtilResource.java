/*
 * Loads images and fonts from URLs, returning null instead of throwing when the URL is null or
 * reading fails.
 */
package cl.zenmetec.util;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

public class UtilResource {
	public static Image loadImage(URL imageSource){
		if(imageSource == null) return null;
		try {
			return ImageIO.read(imageSource);
		} catch (IOException e) {
			return null;
		}
	}

	public static Font registerFont(URL fontSource) {
		if(fontSource == null) return null;
		try ( InputStream inputStream = fontSource.openStream() ) {
			Font font = Font.createFont(Font.TRUETYPE_FONT, inputStream);
			// Registering the font with the local graphics environment lets later Font lookups
			// find it by name; the try block closes the stream.
			GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(font);
			return font;
		} catch (IOException e) {
			return null;
		} catch (FontFormatException e) {
			return null;
		}
	}
	
	private UtilResource(){
	}
}

package cl.zenmetec.util.image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Base64;

public class Base64ImageUtil {

	/**
	 * Obtiene la imagen ubicada en <code>image</code> en base 64.
	 *
	 * @param image
	 *            Ubicación de la imagen a obtener.
	 * @return Imagen en base64.
	 * @throws IOException
	 */
	public static String getBase64Image( URL image ) throws IOException {
		// This method opened the stream, so it closes it here. The InputStream overload leaves
		// closing to its caller.
		try ( InputStream is = image.openStream() ) {
			return getBase64Image( is );
		}
	}

	public static String getBase64Image( InputStream is ) throws IOException {
		byte[] imgbyte = getBytes( is );
		return Base64.getEncoder().encodeToString( imgbyte );
	}

	// returns the byte array of an image file
	static byte[] getBytes( File file ) throws IOException {
		try ( FileInputStream fis = new FileInputStream( file ) ) {
			return getBytes( fis );
		}
	}

	/**
	 * Reads until the end of the stream and does not close it. An empty stream yields an empty
	 * array.
	 */
	public static byte[] getBytes( InputStream is ) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int readNum;
		while ( ( readNum = is.read( buf ) ) != -1 ) {
			bos.write( buf, 0, readNum );
		}
		return bos.toByteArray();
	}
}

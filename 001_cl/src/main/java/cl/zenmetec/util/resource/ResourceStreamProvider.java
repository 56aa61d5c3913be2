package cl.zenmetec.util.resource;

import java.io.IOException;
import java.io.InputStream;

/**
 * Interface para proveer de InputStream de un recurso.
 *
 */
public interface ResourceStreamProvider {
	
	/**
	 * Obtiene percha para leer contenido de un recurso.
	 * @param resource nombre o referencia del recurso.
	 * @return una percha que permite la lectura del contenido.
	 * @throws IOException en caso de ocurrir algún error de I/O.
	 */
	public InputStream getResourceAsStream(String resource) throws IOException;
	

}

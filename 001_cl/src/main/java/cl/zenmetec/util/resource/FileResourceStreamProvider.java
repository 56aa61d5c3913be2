/*
 * Opens a named resource as a file stream by searching a base directory tree depth-first. The
 * constructor fixes the base path. getResourceAsStream then calls retrieveDeepFile, which first
 * checks the resource directly under the current directory. Only if it is absent does it recurse
 * into each subdirectory, in listFiles order, stopping at the first match.
 */
package cl.zenmetec.util.resource;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

public class FileResourceStreamProvider implements ResourceStreamProvider {
	static final Logger log = Logger.getLogger(FileResourceStreamProvider.class.getName());
	
	final String basePath;
	final File fileBasePath;

	public FileResourceStreamProvider(String basePath) {
		this.basePath = basePath;
		this.fileBasePath = new File(basePath);
	}

	@Override
	public InputStream getResourceAsStream(String resource) throws IOException {
		InputStream result = null;
		File file = retrieveDeepFile(fileBasePath, resource);
		if (file == null) {
			String message = String.format("unable to find resource '%s' in path '%s'", resource, basePath);
			log.warning(message);
			// A missing resource is logged as a warning and raised as an unchecked
			// RuntimeException, not as an IOException.
			throw new RuntimeException(message);
		}
		log.info(String.format(" **** resource %s found as '%s'", resource, file.getAbsolutePath()));
		// The caller receives an open stream and is responsible for closing it.
		result = new FileInputStream(file);
		return result;
	}

	File retrieveDeepFile(File path, String resource) {
		File file;
		// The resource may be a relative subpath such as "a/b.txt", resolved against every
		// directory visited.
		if ((file = new File(path, resource)).exists())
			return file;
		File[] files = path.listFiles(new FileFilter() {
			@Override
			public boolean accept(File f) {
				return f.isDirectory();
			}
		});
		// listFiles returns null when the path is not a readable directory
		if (files == null)
			return null;
		File result = null;
		for (File dir : files) {
			if ((result = retrieveDeepFile(dir, resource)) != null)
				break;
		}
		return result;
	}

}

/*
 * Checks the resource helpers against files written to a temporary folder. It covers a
 * folder-based stream provider that finds a file by name below its root, image loading and Base64
 * encoding from a URL, font registration from a font file, and the getters of the catalogue colour
 * enum.
 */
package cl.zenmetec.util.resource;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import cl.zenmetec.util.UtilResource;
import cl.zenmetec.util.color.StandardCatalogColors;
import cl.zenmetec.util.image.Base64ImageUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourcesTest {

	@Test
	void fileIsFoundInNestedFolders(@TempDir File dir) throws Exception {
		File nested = new File(dir, "a/b");
		nested.mkdirs();
		Files.write(new File(nested, "data.txt").toPath(), "found".getBytes());
		// The provider is rooted two folders above the file and asked for the bare name, so it has
		// to search the nested folders.
		FileResourceStreamProvider provider = new FileResourceStreamProvider(dir.getPath());
		try (InputStream in = provider.getResourceAsStream("data.txt")) {
			assertEquals("found", new String(in.readAllBytes()));
		}
		// A missing file throws instead of yielding null.
		assertThrows(RuntimeException.class, () -> provider.getResourceAsStream("missing.txt"));
	}

	@Test
	void imageLoadsAndEncodesAsBase64(@TempDir File dir) throws Exception {
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		image.setRGB(1, 1, Color.RED.getRGB());
		// The space in the name becomes %20 in the file URL, so the loader must map the URL back
		// to the real path.
		File file = new File(dir, "with space.png");
		ImageIO.write(image, "png", file);

		BufferedImage loaded = (BufferedImage) UtilResource.loadImage(file.toURI().toURL());
		assertEquals(3, loaded.getWidth());
		// PNG is lossless, so the one red pixel must come back exactly.
		assertEquals(Color.RED.getRGB(), loaded.getRGB(1, 1));
		assertNull(UtilResource.loadImage(null));

		// The expected value encodes the file's raw bytes, so getBase64Image must pass the file
		// through rather than re-encode the decoded image.
		String expected = Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
		assertEquals(expected, Base64ImageUtil.getBase64Image(file.toURI().toURL()));
	}

	@Test
	void fontIsRegistered() throws Exception {
		File font = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
		// Skipped, not failed, on machines without this font file.
		assumeTrue(font.exists(), "no font file on this machine");
		Font registered = UtilResource.registerFont(font.toURI().toURL());
		assertEquals("DejaVu Sans", registered.getFamily());
		// An empty file is no font, so registerFont gives null instead of throwing.
		assertNull(UtilResource.registerFont(new File("/dev/null").toURI().toURL()));
	}

	@Test
	void catalogColorsMatchTheirColors() {
		for (StandardCatalogColors color : StandardCatalogColors.values()) {
			// Each constant's id is its ordinal, its name is the enum name, and its packed RGB int
			// matches its Color.
			assertEquals(color.ordinal(), color.getId());
			assertEquals(color.name(), color.getName());
			assertEquals(color.getColor().getRGB(), color.getRGBColor());
		}
		assertEquals(Color.PINK, StandardCatalogColors.INVALID_COLOR.getColor());
	}
}

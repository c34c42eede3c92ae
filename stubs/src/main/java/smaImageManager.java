// Stand-in for the host platform: the image manager program that makes the sized images of an image holder (run through JPO.invoke).

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.imageio.ImageIO;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.db.Store;
import matrix.util.MatrixException;

/**
 * The packed map holds objectId (the image holder), fileName (its generic file) and fcsEnabled. The image is
 * written as JPEG, named as the file with the extension .jpg (as the import names the primary image), in each
 * image format at most as wide and high as the format's size; an image is never enlarged.
 */
public class smaImageManager {
	private static final String[] FORMATS = { "mxThumbnailImage", "mxSmallImage", "mxMediumImage", "mxLargeImage" };
	private static final int[] SIZES = { 42, 64, 200, 480 };

	public static int smaGenerateThumbnails(Context context, String[] args) throws Exception {
		Map<?, ?> paramMap = JPO.unpackArgs(args);
		String id = (String) paramMap.get("objectId"), fileName = (String) paramMap.get("fileName");
		ByteArrayOutputStream source = new ByteArrayOutputStream();
		Store.checkout(context, id, "generic", fileName, source);
		BufferedImage image = ImageIO.read(new java.io.ByteArrayInputStream(source.toByteArray()));
		if (image == null) throw new MatrixException("'" + fileName + "' is not an image");
		String name = fileName.replaceFirst("\\.[^.]*$", "") + ".jpg";
		Path tmp = Files.createTempFile("image", ".jpg");
		try {
			for (int i = 0; i < FORMATS.length; i++) {
				if (!ImageIO.write(scale(image, SIZES[i]), "jpg", tmp.toFile())) throw new IOException("No JPEG writer");
				Store.checkin(context, id, FORMATS[i], tmp, name, false);
			}
		} finally {
			Files.deleteIfExists(tmp);
		}
		return 0;
	}

	private static BufferedImage scale(BufferedImage image, int size) {
		double f = Math.min(1.0, (double) size / Math.max(image.getWidth(), image.getHeight()));
		int w = Math.max(1, (int) Math.round(image.getWidth() * f)), h = Math.max(1, (int) Math.round(image.getHeight() * f));
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, w, h, java.awt.Color.WHITE, null);
		g.dispose();
		return out;
	}
}

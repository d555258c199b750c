/*
 * Stand-in for the JPEGImageEncoder of the old Sun JPEG codec, which later JDKs no longer ship.
 * Writes a real JPEG through javax.imageio with the quality and the JFIF density that were set.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.Element;

public class JPEGImageEncoder {

	private OutputStream out;

	JPEGImageEncoder(OutputStream out) {
		this.out = out;
	}

	/**
	 * The image argument is ignored, and every call gives the same fixed defaults, whereas the Sun
	 * encoder derived its default parameters from the given image.
	 */
	public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image) {
		return new JPEGEncodeParam();
	}

	public void encode(BufferedImage image, JPEGEncodeParam param) throws IOException {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam writeParam = writer.getDefaultWriteParam();
		writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		writeParam.setCompressionQuality(param.quality);

		IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), writeParam);
		String format = metadata.getNativeMetadataFormatName();
		Element tree = (Element) metadata.getAsTree(format);
		Element jfif = (Element) tree.getElementsByTagName("app0JFIF").item(0);
		jfif.setAttribute("resUnits", Integer.toString(param.densityUnit));
		jfif.setAttribute("Xdensity", Integer.toString(param.xDensity));
		jfif.setAttribute("Ydensity", Integer.toString(param.yDensity));
		metadata.setFromTree(format, tree);

		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		writer.setOutput(ios);
		writer.write(null, new IIOImage(image, null, metadata), writeParam);
		ios.flush();
		writer.dispose();
	}
}

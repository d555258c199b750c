/*
 * Stand-in for the JPEGCodec class of the old Sun JPEG codec, which later JDKs no longer ship.
 * Only the member this program calls; the encoding is handed on to javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {

	public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
		return new JPEGImageEncoder(out);
	}
}

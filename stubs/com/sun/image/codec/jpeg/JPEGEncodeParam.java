/*
 * Stand-in for the JPEGEncodeParam of the old Sun JPEG codec, which later JDKs no longer ship.
 * Holds the quality and density that JPEGImageEncoder writes.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {

	/** Density unit code of the JFIF header: dots per inch */
	public static final int DENSITY_UNIT_DOTS_INCH = 1;

	int densityUnit = 0;
	int xDensity = 1;
	int yDensity = 1;
	float quality = 0.75f;

	public void setDensityUnit(int unit) {
		this.densityUnit = unit;
	}

	public void setXDensity(int density) {
		this.xDensity = density;
	}

	public void setYDensity(int density) {
		this.yDensity = density;
	}

	/**
	 * @param forceBaseline ignored: javax.imageio writes baseline JPEG
	 */
	public void setQuality(float quality, boolean forceBaseline) {
		this.quality = quality;
	}
}

// Stand-in for the host platform: an image of an image holder, by name and URL.
package com.matrixone.apps.common.util;

public class ImageManagerImageInfo {
	private final String imageName, imageURL;

	public ImageManagerImageInfo(String imageName, String imageURL) {
		this.imageName = imageName;
		this.imageURL = imageURL;
	}

	public String getImageName() { return imageName; }
	public String getImageURL() { return imageURL; }
}

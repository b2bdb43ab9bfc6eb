/*
 * Stand-in for ZBar's Image: a greyscale frame and the part of it to scan. The screens always
 * give the format "Y800": only the first width*height bytes of the data are read, the luminance
 * plane of an NV21 preview frame. See ImageScanner.
 */
package net.sourceforge.zbar;

public class Image {

    final int width;
    final int height;
    byte[] data;
    int cropX;
    int cropY;
    int cropWidth;
    int cropHeight;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        setCrop(0, 0, width, height);
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /** The crop is clamped to the image; a crop wholly outside it is empty. */
    public void setCrop(int x, int y, int w, int h) {
        cropX = Math.min(Math.max(x, 0), width);
        cropY = Math.min(Math.max(y, 0), height);
        cropWidth = Math.max(0, Math.min(x + w, width) - cropX);
        cropHeight = Math.max(0, Math.min(y + h, height) - cropY);
    }

}

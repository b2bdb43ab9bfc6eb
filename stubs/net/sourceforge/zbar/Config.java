/*
 * Stand-in for ZBar's Config (the ZBar scanner library is native code that no JVM here loads):
 * the configuration keys that the camera screens set. See ImageScanner.
 */
package net.sourceforge.zbar;

public class Config {

    public static final int X_DENSITY = 256;
    public static final int Y_DENSITY = 257;

}

/*
 * Stand-in for the STPad signature pad SDK (de.melrobex.stpad). It talks to no device;
 * this is the SDK's list of image formats a captured signature can be read in.
 */
package de.melrobex.stpad.enums;

public enum ImageType {
    BMP,
    GIF,
    JPEG,
    JPEG2000,
    PNG,
    PNM,
    RAW,
    TIFF,
    WBMP
}

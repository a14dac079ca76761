package de.u2d.vos.server.business.image;

/**
 * An image file of the gallery. The id is its path below ImageSettings.STORAGE_DIR with "/" as
 * separator, e.g. "20240101-120000000-0/logo.png"; the image is served under /gallery/ + id.
 */
public class Image {

    private final String id;

    public Image(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

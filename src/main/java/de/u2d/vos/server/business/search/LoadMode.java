/*
 * Ways a search result can be loaded, each with the short code that getClientVal returns for the
 * client.
 */
package de.u2d.vos.server.business.search;

public enum LoadMode {
    READ("R"),
    EDIT("W"),
    READ_INLINE("R_I"),
    EDIT_INLINE("W_I");

    private String clientVal;

    LoadMode(String clientVal) {
        this.clientVal = clientVal;
    }

    public String getClientVal() {
        return clientVal;
    }
}

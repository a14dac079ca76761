/*
 * Response body of a scan: the list of recognized fields.
 */
package de.u2d.vos.server.bcr.bcs;

import java.util.List;

class ScanResult {

    private List<ScanField> fields;

    public List<ScanField> getFields() {
        return fields;
    }

}

package de.u2d.vos.server.bcr.bcs;

/**
 * One recognised field in the answer of BCS: the BCS field name and the value read from the card.
 */
class ScanField {

    private String name;

    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}

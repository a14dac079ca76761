/*
 * Participant settings that add a field list to the BcrIntegration settings; the list starts as an
 * empty FieldList, so getFields returns it until setFields replaces it.
 */
package de.u2d.vos.server.web.api.participant;

import de.u2d.vos.server.web.api.bcr.BcrIntegration;
import de.u2d.vos.server.web.api.field.FieldList;

public class ParticipantConfig extends BcrIntegration {
    private FieldList fields = new FieldList();

    public FieldList getFields() {
        return fields;
    }

    public void setFields(FieldList fields) {
        this.fields = fields;
    }
}

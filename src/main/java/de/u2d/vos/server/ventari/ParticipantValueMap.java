package de.u2d.vos.server.ventari;

import de.u2d.vos.server.business.field.FieldTokenMap;
import de.u2d.vos.server.ventari.dto.Participant;

import java.util.HashMap;
import java.util.Set;

/**
* This builder first creates the hashmap from the participants field values.
* If a field token map is set, all entries are replaced with the values it maps them to.
*/
public class ParticipantValueMap extends HashMap<String, String> {

	private static final long serialVersionUID = 2L;
	
	private ParticipantValueMap() {
	}
	
	/**
	 * setParticipant must run before build, because token mapping happens only in build. Calling
	 * build twice maps the values twice.
	 */
	public static final class Builder {
		private FieldTokenMap fieldTokenMap;
		private ParticipantValueMap valueMap = new ParticipantValueMap();
	
		public Builder setFieldTokenMap(FieldTokenMap fieldTokenMap) {
			this.fieldTokenMap = fieldTokenMap;
			return this;
		}
		
		public Builder setParticipant(Participant participant) {
			// The fixed keys go in first, so participant tokens named "id", "event-id" or
			// "barcode" overwrite them.
			valueMap.put("id", String.valueOf(participant.getId()));
			valueMap.put("event-id", String.valueOf(participant.getEventId()));
			valueMap.put("barcode", participant.getBarcode());
			
			participant.getValues().getValues().forEach(tv -> valueMap.put(tv.getToken(), tv.getValue()));
			return this;
		}
		
		public ParticipantValueMap build() {
			if (fieldTokenMap == null) return valueMap;
			
			// Only the values of existing keys change, so the key set stays the same during the
			// loop.
			Set<String> tokens = valueMap.keySet();
			for (String tk : tokens) {
				valueMap.put(tk, fieldTokenMap.getValue(tk, valueMap.get(tk)));
			}
			return valueMap;
		}
	}
}

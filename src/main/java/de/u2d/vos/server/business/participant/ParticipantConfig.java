/*
 * Persistent participant configuration belonging to one event, holding an ordered list of field
 * assignments and an optional BCR config. assumeFields brings the field list into line with a
 * caller's field list: it adds missing fields through addField and drops the rest. getUsedFields
 * merges the assigned fields with those the BCR config reports. The copy constructor duplicates
 * every field assignment and points each copy at the new instance, so the two configs never share
 * assignment objects.
 */
package de.u2d.vos.server.business.participant;

import de.u2d.vos.server.business.bcr.BCRConfig;
import de.u2d.vos.server.business.configuration.ConfigurationComponent;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldListHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@SequenceGenerator(name = "participant_generator", sequenceName = "participant_seq", allocationSize = 1)
public class ParticipantConfig implements Serializable, ConfigurationComponent {

	private static final long serialVersionUID = 2L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "participant_generator")
	private Integer id;

	@NotNull
	@ManyToOne
	private Event event;

	@Size(min = 1, max = 100)
	private String name;

	private boolean configButtons;

	@ManyToOne
	private BCRConfig bcrConfig;

	/** For participant-configs, that were copies from other events, this is the original-id. */
	private Integer originalId;

	/**
	 * The assignments own this relation through their embedded id, so adding to this list alone
	 * writes no rows; a loaded list is ordered by each assignment's sort value.
	 */
	@OneToMany(mappedBy = "id.participantConfig")
	@OrderBy("sort")
	private List<ParticipantConfigField> fields = new ArrayList<>();

	/* ***************************************************************** */

	@Transient
	private FieldListHelper<ParticipantConfigField> fieldsHelper = new FieldListHelper<ParticipantConfigField>() {
		// Accepts every field, so addField never skips one.
		@Override
		public boolean isFieldPermitted(Field f) {
			return true;
		}
	};

	/* ***************************************************************** */

	public ParticipantConfig() {

	}

	/**
	 * The id is copied too, so the copy equals the original until the caller clears its id;
	 * bcrConfig is not copied and stays null.
	 */
	public ParticipantConfig(ParticipantConfig participantConfig) {
		this();

		id = participantConfig.id;
		event = participantConfig.event;
		name = participantConfig.name;
		configButtons = participantConfig.configButtons;
		originalId = participantConfig.originalId;

		participantConfig.fields.forEach(pcf -> {
			ParticipantConfigField pcfCopy = new ParticipantConfigField(pcf);
			// Points the copied key at this instance; without this the copy would still belong to
			// the source config.
			pcfCopy.getId().setParticipantConfig(this);
			fields.add(pcfCopy);
		});
	}

	/* *************************************************************** */

	@Override
	public int hashCode() {
		// Hash and equality use only the id, so two unsaved configs with null ids compare equal.
		return Objects.hash(id);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;

		ParticipantConfig other = (ParticipantConfig) obj;

		return Objects.equals(id, other.id);
	}

	/* *************************************************************** */
	/* OTHER-METHODS */
	/* *************************************************************** */

	@Override
	public Set<Field> getUsedFields() {
		// A set, so a field used both directly and by the BCR config appears once.
		Set<Field> used = new HashSet<>();

		// Participant-Config-Fields
		if (fields != null)
			fields.forEach(f -> used.add(f.getField()));

		// BCR-config-fields
		if (bcrConfig != null) {
			used.addAll(bcrConfig.getUsedFields());
		}

		return used;
	}

	/**
	 * There is no duplicate check: adding the same field twice gives two assignments with equal
	 * keys.
	 */
	public void addField(Field f) {
		if (!fieldsHelper.isFieldPermitted(f))
			return;

		// The new assignment starts from default settings, takes required from the field, and
		// sorts last.
		fields.add(new ParticipantConfigField(this, f));
	}

	/**
	 * Adds/removes fields to meet the given field-list.
	 * @param fields new list for assigned fields
	 */
	public void assumeFields(final List<Field> fields) {
		// Null or empty input clears every assignment; otherwise fields missing by id are
		// appended, then assignments whose field id is absent are removed. Example: current A,B
		// and given B,C leave B,C, with C at the end.
		if (fields == null || fields.isEmpty()) {
			this.fields.clear();
			return;
		}

		// add
		fields.stream().filter(f -> !this.fields.stream().anyMatch(af -> af.getField().getId() == f.getId()))
			.forEach(f -> addField(f));

		// delete
		this.fields.removeIf(af -> !fields.stream().anyMatch(f -> af.getField().getId() == f.getId()));
	}

	/* *************************************************************** */
	/* Getter/ Setter */
	/* *************************************************************** */

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Override
	public Event getEvent() {
		return event;
	}

	public void setEvent(Event event) {
		this.event = event;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isConfigButtons() {
		return configButtons;
	}

	public void setConfigButtons(boolean configButtons) {
		this.configButtons = configButtons;
	}

	public BCRConfig getBcrConfig() {
		return bcrConfig;
	}

	public void setBcrConfig(BCRConfig bcrConfig) {
		this.bcrConfig = bcrConfig;
	}

	public Integer getOriginalId() {
		return originalId;
	}

	public void setOriginalId(Integer originalId) {
		this.originalId = originalId;
	}

	public List<ParticipantConfigField> getFields() {
		return fields;
	}

	public void setFields(List<ParticipantConfigField> fields) {
		this.fields = fields;
	}

	public FieldListHelper<ParticipantConfigField> getFieldsHelper() {
		// Refreshes the helper from the current list on each call, since the list may have changed
		// or been replaced through setFields.
		fieldsHelper.setFieldIds(fields);
		return fieldsHelper;
	}
}

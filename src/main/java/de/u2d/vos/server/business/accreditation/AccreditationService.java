package de.u2d.vos.server.business.accreditation;

import de.u2d.vos.server.business.configuration.ConfigurationRepo;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.impact.ImpactField;
import de.u2d.vos.server.business.impact.ImpactService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.persistence.EntityNotFoundException;
import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Transactional
public class AccreditationService {
	
	@Autowired
	ImpactService impactSrvc;
	@Autowired
	AccreditationRepo accreditationRp;
	@Autowired
	AccreditationScanRepo accreditationScanRp;
	@Autowired
	ConfigurationRepo configurationRp;
	
	public Optional<Accreditation> getAccreditation(int id) {		
		return accreditationRp.findById(id);
	}
	
	public List<Accreditation> getAccreditationsToEvent(int eventId) {		
		return accreditationRp.findByEventId(eventId);
	}
	
	public void deleteAccreditation(int accreditationId) {
		// Throws NoSuchElementException when the id is unknown.
		var accr = accreditationRp.findById(accreditationId).get();
		// unassign the accreditation from its configurations and save them
		configurationRp.findByAccreditation(accr).forEach(c -> {
			c.setAccreditation(null);
			configurationRp.save(c);
		});
		// store the id of the impact and set it to null, otherwise
		// it would be saved by the associated accreditation.
		if (accr.getImpact() != null) {
			int deleteId = accr.getImpact().getId();
			accr.setImpact(null);
			impactSrvc.deleteImpact(deleteId);
		}
		// Scan rows reference the accreditation, so they are deleted before it.
		accreditationScanRp.deleteAll(accr.getScanFields());
		accreditationRp.delete(accr);
	}
	
	public void deleteAccreditationsToEvent(Event event) {
		// Each accreditation is looked up again by id inside deleteAccreditation.
		accreditationRp.findByEventId( event.getId() ).forEach( a -> deleteAccreditation(a.getId()) );
	}
	
	/**
	 * An impact with fields is saved. An impact without fields is deleted if persisted and dropped
	 * if not, so an empty impact is never kept.
	 */
	public Accreditation saveAccreditation(Accreditation accreditation) {
		if (accreditation.getImpact() != null) {
			if (accreditation.getImpact().hasFields()) {
				accreditation.setImpact(impactSrvc.saveImpact(accreditation.getImpact()));
			} else if (accreditation.getImpact().getId() != null) {
				int deleteId = accreditation.getImpact().getId();
				accreditation.setImpact(null);
				impactSrvc.deleteImpact(deleteId);
			} else {
				accreditation.setImpact(null);
			}
		}
		// keep the scan fields to attach them to the saved accreditation
		var scanFields = new ArrayList<>(accreditation.getScanFields());
		// delete scan fields that are no longer assigned
		if (accreditation.getId() != null) {
			accreditationScanRp.findByIdAccreditation(accreditation).forEach(sfDB -> {
				if (!scanFields.contains(sfDB)) { accreditationScanRp.delete(sfDB); } 
			});
		}
		// The scans are saved separately afterwards, with their keys pointed at the instance
		// returned by save, which may differ from the argument.
		accreditation.getScanFields().clear();
		
		var savedAccr = accreditationRp.save(accreditation);
		scanFields.forEach(sf -> {
			sf.getId().setAccreditation(savedAccr);
			accreditationScanRp.save(sf);
			savedAccr.getScanFields().add(sf);
		});
		
		return savedAccr;
	}
	
	
	/**
	 * Creates a new Accreditation with values from the source {@link Accreditation}. 
	 * If <i>changeFields</i> is set to true, the copy will have a mapping from the old field ids to
	 * the new field ids. The new {@link Field}s must be provided by the <i>availableFields</i> map.
	 * The map is using the ventariId as key, so that a Field-cache can be easily prepared from
	 * the input fields.   
	 *  
	 * @param accreditation			the source Accreditation
	 * @param changeFields			if field should be mapped to new fields with new field ids by ventariId
	 * @param availableFields		map of ventariId (key) to cached {@link Field}s 
	 * @return the saved copy
	 */
	public Accreditation copyAccreditation(Accreditation accreditation, boolean changeFields, Map<Integer, Field> availableFields) {
		// Clearing both ids makes the save below insert new rows instead of updating the source.
		var copy = new Accreditation(accreditation);
//		cleaning
		copy.setId(null);
		if (copy.getImpact() != null) {
			copy.getImpact().setId(null);
		}

//		organization
		if (changeFields) {
			copy.getScanFields().clear();
			for (AccreditationScan as : accreditation.getScanFields()) {
				var ventariId = as.getId().getField().getVentariId();
				// Scan fields whose ventariId has no entry in availableFields are left out.
				if (availableFields.containsKey(ventariId)) {
					var asCopy = new AccreditationScan(as);
					asCopy.getId().setField(availableFields.get(ventariId));
					copy.getScanFields().add(asCopy);
				}
			}
			// impact fields
			if (accreditation.getImpact() != null) {
				// Impact fields are rebuilt from the source. Only ventariIds found in
				// availableFields survive.
				copy.getImpact().getFields().clear();
				for (ImpactField imf : accreditation.getImpact().getFields()) {
					var ventariId = imf.getId().getField().getVentariId();
					if (availableFields.containsKey(ventariId)) {
						// insert new field id
						var imfCopy = new ImpactField(imf);
						imfCopy.getId().setField( availableFields.get(ventariId) );
						imfCopy.setTimeTrack1(imf.getTimeTrack1() == null ? null : availableFields.get(imf.getTimeTrack1().getVentariId()));
						imfCopy.setTimeTrack2(imf.getTimeTrack2() == null ? null : availableFields.get(imf.getTimeTrack2().getVentariId()));
						copy.getImpact().getFields().add(imfCopy);
					} 
				}
			}
		}
		
		// persist the copy
		return saveAccreditation(copy);
	}
	
	public Accreditation cloneToEvent(Integer id, Event event, Collection<Field> eventFields) {
		// get original
		var original = getAccreditation(id).orElseThrow(() -> new EntityNotFoundException());
		
		// create clone and set new event
		var cloned = new Accreditation(original);
		cloned.setId(null);
		cloned.setEvent(event);
		// Links the clone back to the accreditation it came from.
		cloned.setOriginalId(id);
		
		// scan fields are cloned after saving, the impact is cloned separately
		cloned.getScanFields().clear();
		cloned.setImpact( impactSrvc.cloneToEvent(original.getImpact(), event, eventFields) );

		// Now we are able to insert into DB
		var saved = accreditationRp.save(cloned); 
		// Save the AccreditationScans with the eventFields of the same ventariId
		original.getScanFields().forEach( of -> 
			eventFields.stream()
				.filter( ef -> ef.getVentariId() == of.getField().getVentariId() )
				.findAny().ifPresent( ef -> {
					// copy to new AccreditationScan
					var clonedField = new AccreditationScan(of);
					// assign to other field and saved accreditation
					clonedField.setId(new AccreditationFieldId(saved, ef));
					clonedField = accreditationScanRp.save(clonedField);
					saved.getScanFields().add(clonedField);
				})
		);
		
		return saved;
	} 
}

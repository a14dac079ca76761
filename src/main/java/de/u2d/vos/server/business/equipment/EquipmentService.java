/*
 * Transactional service that saves, loads, lists and deletes equipment records. Deleting first
 * detaches the equipment from card print assignments, mail merge assignments and phone
 * configurations, saving each changed configuration. Only then does it remove the equipment
 * itself, so none of those configurations still refers to it. Lookup by id throws a business
 * exception instead of returning empty, and printers and phones are listed separately by equipment
 * type.
 */
package de.u2d.vos.server.business.equipment;

import de.u2d.vos.server.business.BusinessException;
import de.u2d.vos.server.business.mailmerge.MailMergeAssignment;
import de.u2d.vos.server.business.mailmerge.MailMergeConfig;
import de.u2d.vos.server.business.mailmerge.MailMergeConfigRepo;
import de.u2d.vos.server.business.phone.PhoneConfigRepo;
import de.u2d.vos.server.business.print.CardPrintAssignment;
import de.u2d.vos.server.business.print.CardPrintConfig;
import de.u2d.vos.server.business.print.CardPrintConfigRepo;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class EquipmentService {

	@Autowired
	EquipmentRepo equipmentRp;
	@Autowired
	CardPrintConfigRepo cpConfigRp;
	@Autowired
	MailMergeConfigRepo mmConfigRp;
	@Autowired
	PhoneConfigRepo phoneConfigRp;

	public Equipment saveEquipment(Equipment equipment) {
		return equipmentRp.save(equipment);
	}

	public void deleteEquipment(Equipment equipment) {
		// Reloads the stored entity by id so that the equality checks below compare against it. An
		// unknown id makes get() throw NoSuchElementException before anything is changed.
		equipment = equipmentRp.findById(equipment.getId()).get();

		for (CardPrintConfig cpc : cpConfigRp.findByAssignmentsPrinter(equipment)) {
			for (CardPrintAssignment cpa : cpc.getAssignments()) {
				// Only assignments whose printer equals this equipment are cleared. Other
				// assignments in the same config keep their printer, and the whole config is saved
				// once.
				if (cpa.getPrinter() != null && cpa.getPrinter().equals(equipment)) {
					cpa.setPrinter(null);
				}
			}
			cpConfigRp.save(cpc);
		}
		for (MailMergeConfig mmc : mmConfigRp.findByAssignmentsPrinter(equipment)) {
			for (MailMergeAssignment mma : mmc.getAssignments()) {
				if (mma.getPrinter() != null && mma.getPrinter().equals(equipment)) {
					mma.setPrinter(null);
				}
			}
			mmConfigRp.save(mmc);
		}
		// Phone configs keep their other settings. Only the phone reference is set to null before
		// each is saved.
		phoneConfigRp.findByPhone(equipment).forEach(pc -> {
			pc.setPhone(null);
			phoneConfigRp.save(pc);
		});

		equipmentRp.delete(equipment);
	}

	public Equipment getEquipment(Integer id) {
		Optional<Equipment> opt = equipmentRp.findById(id);
		if (!opt.isPresent()) {
			throw new BusinessException("equipment.not-found").addMessageArgument(id);
		}
		return opt.get();
	}

	public List<Equipment> getAllEquipment() {
		return (List<Equipment>) equipmentRp.findAll();
	}

	public List<Equipment> getAllPrinter() {
		return equipmentRp.getByType(EquipmentType.PRINTER);
	}
	
	public List<Equipment> getAllPhones() {
		return equipmentRp.getByType(EquipmentType.PHONE);
	}
}

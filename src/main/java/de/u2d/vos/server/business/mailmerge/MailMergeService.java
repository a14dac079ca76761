/*
 * Manages mail merges and their configurations in transactions. It keeps assignments and impacts
 * consistent on delete and save, prints merged PDFs to a named system printer and clones
 * configurations into another event. Deleting a mail merge first strips its assignments from every
 * config that refers to it. Deleting a config first unlinks the configurations that refer to it,
 * then deletes its impact.
 */
package de.u2d.vos.server.business.mailmerge;

import de.u2d.vos.server.business.configuration.ConfigurationRepo;
import de.u2d.vos.server.business.equipment.EquipmentRepo;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.impact.ImpactService;
import de.u2d.vos.server.ventari.api.rest.VentariRestClient;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.persistence.EntityNotFoundException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.PrinterName;
import javax.transaction.Transactional;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPageable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
@Transactional
public class MailMergeService {
	
	@Autowired
	ImpactService impactSrvc;
	
	@Autowired
	MailMergeRepo mailMergeRp;
	
	@Autowired
	MailMergeConfigRepo mailMergeConfigRp;

	@Autowired
	EquipmentRepo equipmentRp;
	
	@Autowired
	ConfigurationRepo configurationRp;
	
	
	public MailMerge saveMailMerge(final MailMerge mailMerge) {
		return mailMergeRp.save(mailMerge);
	}
	
	/**
	 * Works as an upsert keyed by event and ventari id: an existing merge keeps its id and gets
	 * the new name, description and scope.
	 */
	public MailMerge saveMailMerge(final Event event, final int ventariId, final String name, final String description, final String scope) {
		MailMerge mm = mailMergeRp.findByEventAndVentariId(event, ventariId);
		
		if (mm == null) {
			mm = new MailMerge();
			mm.setEvent(event);
			mm.setVentariId(ventariId);
		}
		
		mm.setName(name);
		mm.setDescription(description);
		mm.setScope(scope);
		
		return mailMergeRp.save(mm);
	}
	
	
	public Optional<MailMergeConfig> getMailMergeConfig(final int id) {
		return mailMergeConfigRp.findById(id);
	}
	
	public List<MailMergeConfig> getMailMergeConfigsToEvent(final int eventId) {
		return mailMergeConfigRp.findByEventId(eventId);
	}
	
	public void deleteMailMergeConfig(final int mailMergeConfigId) {
		// Optional.get throws NoSuchElementException when no config has this id.
		final MailMergeConfig mmc = mailMergeConfigRp.findById(mailMergeConfigId).get();
		
		// prepare configurations for deletion
		configurationRp.findByMailMergeConfig(mmc).forEach(c -> {
			c.setMailMergeConfig(null);
			configurationRp.save(c);
		});
		
		if (mmc.getImpact() != null) {
			// Reads the id and detaches the impact before deleting it, so the config no longer
			// holds the removed impact.
			final int deleteId = mmc.getImpact().getId();
			mmc.setImpact(null);
			impactSrvc.deleteImpact(deleteId);
		}
		
		mailMergeConfigRp.delete(mmc);
	}

	public void deleteMailMergeConfigsToEvent(final Event event) {
		mailMergeConfigRp.findByEventId(event.getId()).forEach(mmc -> deleteMailMergeConfig(mmc.getId()));
	}
	
	public MailMergeConfig saveMailMergeConfig(final MailMergeConfig mailMergeConfig) {
		// An impact with fields is saved. An emptied impact that is already stored is deleted. An
		// emptied impact that was never stored is just dropped.
		if (mailMergeConfig.getImpact() != null) {
			if (mailMergeConfig.getImpact().hasFields()) {
				mailMergeConfig.setImpact(impactSrvc.saveImpact(mailMergeConfig.getImpact()));
			} else if (mailMergeConfig.getImpact().getId() != null) {
				int deleteId = mailMergeConfig.getImpact().getId();
				mailMergeConfig.setImpact(null);
				impactSrvc.deleteImpact(deleteId);
			} else {
				mailMergeConfig.setImpact(null);
			}
		}
		
		return mailMergeConfigRp.save(mailMergeConfig);
	}
	
	
	public void deleteMailMerges(final Collection<MailMerge> list) {
		for (MailMerge mm : list) {
			// Strips the merge from each config that still refers to it before the merges
			// themselves are deleted.
			for (MailMergeConfig mmc : mailMergeConfigRp.findByAssignmentsMailMergeId(mm.getId())) {
				mmc.getAssignments().removeIf(mma -> mma.getMailMerge().equals(mm));
				mailMergeConfigRp.save(mmc);
			}
		}
		
		mailMergeRp.deleteAll(list);
	}
	
	public void deleteMailMergeToEvent(final Event event) {
		deleteMailMerges(mailMergeRp.findByEvent(event));
	}
	
	public void deleteMailMerge(final MailMerge mailMerge) {
		for (MailMergeConfig mmc : mailMergeConfigRp.findByAssignmentsMailMergeId(mailMerge.getId())) {
			mmc.getAssignments().removeIf(mma -> mma.getMailMerge().equals(mailMerge));
			mailMergeConfigRp.save(mmc);
		}
		
		mailMergeRp.delete(mailMerge);
	}
	
	public MailMerge getMailMerge(final int mailMergeId) {
		return mailMergeRp.findById(mailMergeId).get();
	}
	
	public List<MailMerge> getMailMergesByIds(final Iterable<Integer> ids) {
		final List<MailMerge> list = new ArrayList<>();
		mailMergeRp.findAllById(ids).forEach(list::add);
		return list;
	}
	
	public List<MailMerge> getMailMergeToEvent(final Event event) {
		return mailMergeRp.findByEvent(event);
	}
	
	public TreeMap<String, List<MailMerge>> getMailMergeMap(final int eventId) {
		// Sorting by lowercased name before grouping keeps each scope's list in case-insensitive
		// name order. The TreeMap orders the scopes themselves. A null scope makes groupingBy
		// throw.
		return mailMergeRp.findByEventId(eventId)
				.stream()
				.sorted((o1, o2) -> o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase()))
				.collect(Collectors.groupingBy(MailMerge::getScope, TreeMap::new, Collectors.toList()));
	}
	
	
	public void printMailMerge(final VentariRestClient restClient, final String printerName, final int eventId, final int mailMergeId, final Integer[] participantIds, final Integer languageId) throws PrintMailMergeException {
		// look up printers with printer name
		final PrintServiceAttributeSet printerAttributes = new HashPrintServiceAttributeSet();
		// Looks up services whose printer name matches exactly. The first match is used.
		printerAttributes.add(new PrinterName(printerName, null));
		final PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, printerAttributes);
		
		// print document with first printer; if printer not found, end job
		if (printServices.length == 0) {
			throw new PrintMailMergeException("printer with name '" + printerName + "' not accessible");
		}
		
		
		// receive MailMerge document from VentariRestClient for selected participants and print it
		for (Integer pId : participantIds) {
			byte[] docBytes = restClient.createPDF(mailMergeId, pId, languageId);
			
			try (PDDocument pdf = PDDocument.load(docBytes)) {
				PrinterJob job = PrinterJob.getPrinterJob();
				job.setPageable(new PDFPageable(pdf));
				job.setPrintService(printServices[0]);
				job.print();
			} catch (IOException | PrinterException e) {
				throw new PrintMailMergeException("could not create printer job");
			}
		}
	}
	
	/**
	 * Called through the Spring proxy, this returns at once. A PrintMailMergeException then does
	 * not reach the caller.
	 */
	@Async
	public void printMailMergeAsync(final VentariRestClient restClient, final String printerName, final int eventId, final int mailMergeId, final Integer[] participantIds, final Integer languageId) throws PrintMailMergeException {
		printMailMerge(restClient, printerName, eventId, mailMergeId, participantIds, languageId);
	}
	
	
	public MailMergeConfig cloneToEvent(final Integer id, final Event event, final Collection<Field> eventFields, final Collection<MailMerge> eventMailMerges) {
		MailMergeConfig original = getMailMergeConfig(id).orElseThrow(() -> new EntityNotFoundException());
		
		MailMergeConfig cloned = new MailMergeConfig(original);
		
		// A null id makes save insert a new row. originalId records the source config.
		cloned.setId(null);
		cloned.setEvent(event);
		cloned.setOriginalId(id);
		// The impact is cloned by the impact service against the target event's fields.
		cloned.setImpact(impactSrvc.cloneToEvent(original.getImpact(), event, eventFields));
		// Each assignment names the event's mail merge of the same ventari id and keeps its printer;
		// one without such a mail merge is left out.
		cloned.getAssignments().clear();
		original.getAssignments().forEach(mma -> eventMailMerges.stream().filter(mm -> mm.getVentariId() == mma.getMailMerge().getVentariId()).findAny().ifPresent(mm -> {
			MailMergeAssignment clonedAssignment = new MailMergeAssignment();
			clonedAssignment.setMailMerge(mm);
			clonedAssignment.setPrinter(mma.getPrinter());
			cloned.getAssignments().add(clonedAssignment);
		}));
		return mailMergeConfigRp.save(cloned);
	}
	
	
}

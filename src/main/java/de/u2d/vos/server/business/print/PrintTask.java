/*
 * Prints one participant's card as a Callable and reports the outcome as a PrintTaskResult. It
 * finds the printer assigned to the template, waits for an empty printer queue, and can read the
 * card chip to store its value on the participant. It then loads the participant's values, adds
 * file contents for image fields, prints, and applies impact rules to the participant. Most errors
 * end the task at once, but READ_CARD_FAILED is only noted: printing still goes on, and that
 * result is returned at the end.
 */
package de.u2d.vos.server.business.print;

import de.u2d.cardprint.evolis.EvolisPrinter;
import de.u2d.vos.server.business.cardtemplate.CardTemplate;
import de.u2d.vos.server.business.equipment.Equipment;
import de.u2d.vos.server.business.equipment.PrinterModule;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.field.FieldTokenMap;
import de.u2d.vos.server.business.impact.ImpactService;
import de.u2d.vos.server.cardprint.CardCreator;
import de.u2d.vos.server.cardprint.CardPrinterJob;
import de.u2d.vos.server.ventari.ParticipantValueMap;
import de.u2d.vos.server.ventari.api.VentariClient;
import de.u2d.vos.server.ventari.api.VentariClientException;
import de.u2d.vos.server.ventari.api.rest.VentariRestClient;
import de.u2d.vos.server.ventari.dto.Participant;
import de.u2d.vos.server.ventari.dto.TokenValueList;

import java.awt.print.PrinterException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;

import jssc.SerialPortException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrintTask implements Callable<PrintTaskResult> {

	private static final Logger LOG = LoggerFactory.getLogger(PrintTask.class);

	private ImpactService impactSrvc;
	private FieldService fieldSrvc;
	private String user;
	private CardPrintConfig config;
	private Integer participantId;
	private CardTemplate template;
	private VentariClient.Builder clientBuilder;
	private FieldTokenMap fieldTokenMap;
	/**
	 * The keys are looked up in the participant value map, and the values are passed with the
	 * participant id to fetch a file as Base64.
	 */
	private Map<String, Integer> uploadFields;

	public PrintTask(ImpactService impactSrvc, FieldService fieldSrvc, String user, CardPrintConfig config,
			Integer participantId, CardTemplate template, FieldTokenMap fieldTokenMap,
			Map<String, Integer> uploadFields, VentariClient.Builder clientBuilder) {
		super();

		this.impactSrvc = impactSrvc;
		this.fieldSrvc = fieldSrvc;
		this.user = user;
		this.config = config;
		this.participantId = participantId;
		this.template = template;
		this.clientBuilder = clientBuilder;
		this.fieldTokenMap = fieldTokenMap;
		this.uploadFields = uploadFields;
	}

	@Override
	public PrintTaskResult call() throws Exception {

		PrintTaskResult taskResult = PrintTaskResult.SUCCESS;

		de.u2d.vos.server.cardprint.CardTemplate card = template.getTemplate();
		if (card == null) {
			return PrintTaskResult.ERROR_TEMPLATE;
		}

		// Only the first assignment whose template equals this task's template is used. If there
		// is none, the task ends with ERROR_PRINTER_NOT_READY.
		Optional<Equipment> optPrinter = config.getAssignments().stream()
				.filter(cpa -> cpa.getCardTemplate().equals(template)).map(cpa -> cpa.getPrinter()).findFirst();
		if (!optPrinter.isPresent()) {
			return PrintTaskResult.ERROR_PRINTER_NOT_READY;
		}
		Equipment printer = optPrinter.get();

		CardPrinterJob printerJob = new CardPrinterJob(printer.getSystemName(), printer.getPageOrientation(),
				template.getWidth(), template.getHeight());

		// If the printer queue does not report empty, the task stops before it contacts the
		// participant service.
		if (!printerJob.isQueueEmpty(1000, 60)) {
			return PrintTaskResult.ERROR_PRINTER_NOT_READY;
		}

		VentariClient vc = clientBuilder.build();

		Participant participant = null;
		// The card is read only when the template asks for it and the configuration names a card
		// id field.
		if (template.isReadCard() && config.getFieldCardId() != null) {

			// just Evolis-Printer
			String readed = "";
			// Only printers whose system name contains "evolis", in any case, are read. Any other
			// printer, or a module that is neither NFC nor RFID, leaves the value empty, which
			// leads to READ_CARD_FAILED.
			if (printer.getSystemName().toLowerCase().contains("evolis")) {
				try {
					EvolisPrinter evolis = new EvolisPrinter(printer.getSystemName());

					if (PrinterModule.NFC.equals(printer.getModule())) {
						readed = evolis.readNFC();
					} else if (PrinterModule.RFID.equals(printer.getModule())) {
						readed = evolis.readRFID();
					}
				} catch (SerialPortException | InterruptedException e) {
					LOG.warn("could not read card", e);
					taskResult = PrintTaskResult.READ_CARD_FAILED;
				}
			}

			// A read value is written to the card id field, and the participant returned by that
			// update is used. Otherwise the participant is loaded below.
			if (readed != null && !readed.isEmpty()) {
				participant = vc.updateParticipant(participantId,
						new TokenValueList().putVal(config.getFieldCardId().getToken(), readed));
			} else {
				taskResult = PrintTaskResult.READ_CARD_FAILED;
			}
		}

		// A participant that cannot be loaded is a hard error, because the card cannot be filled
		// without it.
		if (participant == null) {
			try {
				participant = vc.loadParticipant(participantId);
			} catch (VentariClientException e) {
				return PrintTaskResult.ERROR_LOAD_PARTICIPANT;
			}
		}

		ParticipantValueMap valueMap = new ParticipantValueMap.Builder().setFieldTokenMap(fieldTokenMap)
				.setParticipant(participant).build();

		if (card.hasImages()) {

			VentariRestClient vrc = clientBuilder.build();
			// For each upload field that has a non-empty value, the file content is fetched as
			// Base64 and stored under the lower-cased key. A failed download is only logged, and
			// printing continues.
			uploadFields.entrySet().forEach(uf -> {
				String value = valueMap.get(uf.getKey());
				if (value != null && !value.isEmpty()) {

					try {
						String base64 = vrc.getFileAsBase64(participantId, uf.getValue());
						// set token to lower case
						valueMap.put(uf.getKey().toLowerCase(), base64);
					} catch (VentariClientException e) {
						LOG.warn("could not load file for participant {} and field '{}'", participantId, uf.getKey());
					}

				}
			});
		}

		try {
			// CardCreator fills the card layout with the value map, which now includes any image
			// data.
			printerJob.print(new CardCreator(card, valueMap, template.isShowBounds()));
		} catch (PrinterException e) {
			LOG.warn("could not print job", e);
			return PrintTaskResult.ERROR_PRINT;
		}

		// Update participant via Impact-Rules
		if (config.getImpact() != null) {

			TokenValueList tokenValues = new TokenValueList();
			impactSrvc.getImpactValues(config.getImpact().getId(), user, Optional.of(valueMap))
					.forEach((k, v) -> tokenValues.putVal(fieldSrvc.getFieldById(k).getToken(), v));

			vc.updateParticipant(participantId, tokenValues);
		}

		// The result here is either SUCCESS or READ_CARD_FAILED.
		return taskResult;
	}

}

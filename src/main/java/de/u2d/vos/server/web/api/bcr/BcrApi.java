/*
 * Recognizes a business card and maps the values it reads onto business fields. The "source"
 * parameter picks the BCR configuration and field list: p means participant, c means creation and
 * l means lead management. The configured tool then picks the path. BCS always works from an
 * image; card scan uses the image when a body is sent and otherwise reads the attached device.
 * Each path looks up each business field's mapped recognition field and fills a BcrResult. Each
 * path logs the tool after a successful recognition, and scan failures are turned into
 * ApiException message keys.
 */
package de.u2d.vos.server.web.api.bcr;

import de.u2d.vos.server.bcr.RecognitionException;
import de.u2d.vos.server.bcr.bcs.BcsComponent;
import de.u2d.vos.server.bcr.cardscan.CardScanComponent;
import de.u2d.vos.server.bcr.cardscan.CardScanScanner;
import de.u2d.vos.server.business.bcr.BCRConfig;
import de.u2d.vos.server.business.bcr.BCRLogService;
import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.business.configuration.ConfigurationService;
import de.u2d.vos.server.business.creation.CreationField;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.leadmanagement.LeadField;
import de.u2d.vos.server.business.participant.ParticipantConfigField;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.api.AbstractApiController;
import de.u2d.vos.server.web.api.ApiController;
import de.u2d.vos.server.web.api.ApiMapping;
import de.u2d.vos.server.web.api.error.ApiException;

import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.client.RestClientException;

@VosModuleConditional(VosModule.CARDSCAN)
@ApiController
@RequestMapping(ApiMapping.BCR)
public class BcrApi extends AbstractApiController {
	
	private static final Logger LOG = LoggerFactory.getLogger(BcrApi.class);

	@Autowired 
	ConfigurationService configurationSrvc;
	@Autowired
	CardScanComponent cardScan;
	@Autowired
	BCRLogService bcrLogSrvc;
	/**
	 * The BCS component may be absent; in that case BCS scans return an empty result.
	 */
	@Autowired
	Optional<BcsComponent> bcsComponent;
	
	/**
	 * Only the card scan tool can read from the device; any other tool gives "bcr.library".
	 */
	private BcrResult scanCardFromDevice(BCRConfig bcrConfig, List<Field> businessFields, String lang) {
		if (!BCRConfig.BCR_CARD_SCAN.equals(bcrConfig.getTool())) {
			throw new ApiException("bcr.library");
		}
		BcrResult result = new BcrResult();
		try {
			// The scanner obtained next holds the results of this scan, so scanCard has to run
			// first.
			cardScan.scanCard();
			
			CardScanScanner scanner = cardScan.getScanner();
			for (Field f : businessFields) {
				// Fields without a card scan mapping are left out of the result rather than
				// returned empty.
				Optional<String> optCardScanField = bcrConfig.getCardscanField(f.getId());
				if (optCardScanField.isPresent()) {
					result.addField(f, lang, scanner.getFieldValue(optCardScanField.get()));
				}
			}
			bcrLogSrvc.log(bcrConfig.getTool());
			return result;

		}
		catch(RecognitionException e) {
			LOG.info("card scannner error: "+e.getError());
			// Only this device path tells a missing card ("bcr.nocard") apart from other scan
			// errors.
			switch(e.getError()) {
				case INIT_FAILED: throw new ApiException("bcr.library");
				case MISSING_CARD: throw new ApiException("bcr.nocard");
				default: throw new ApiException("bcr.scan");
			}
		}
	}
	
	private BcrResult scanCardFromImageCardScan(BCRConfig bcrConfig, List<Field> businessFields, String image, String lang) {
		// The image is expected as a data URL, where the Base64 payload follows the first comma.
		// For example, "data:image/png;base64,AAAA" yields "AAAA".
		String base64Image = image.split(",")[1];
		// The MIME decoder ignores line breaks and other characters outside the Base64 alphabet in
		// the payload.
		byte[] bytes = Base64.getMimeDecoder().decode(base64Image);
		BcrResult result = new BcrResult();
		
		try {
			CardScanScanner scanner = cardScan.scanImage(bytes);
			for (Field f : businessFields) {
				Optional<String> optCardScanField = bcrConfig.getCardscanField(f.getId());
				if (optCardScanField.isPresent()) {
					result.addField(f, lang, scanner.getFieldValue(optCardScanField.get()));
				}
			}	
			
			bcrLogSrvc.log(bcrConfig.getTool());
			return result;

		}
		catch(RecognitionException e) {
			LOG.info("card scannner error: "+e.getError(),e);
			switch(e.getError()) {
				case INIT_FAILED: throw new ApiException("bcr.library");
				default: throw new ApiException("bcr.scan");
			}
		}
	}
	/**
	 * Unlike the card scan image path, this path sends the whole data-URL string to BCS, not just
	 * the decoded bytes.
	 */
	private BcrResult scanCardFromImageBcs(BCRConfig bcrConfig, List<Field> businessFields, String image, String lang) {
		if (image == null || !image.contains("base64")) {
			LOG.warn("incorrect image: "+image);
			throw new ApiException("bcr.incorrect-image");
		}
		BcrResult result = new BcrResult();
		// With no BCS component, an empty result is returned and nothing is logged.
		if (!bcsComponent.isPresent()) {
			return result;
		}
		List<Long> businessFieldIds = businessFields.stream().map(bf -> bf.getId()).collect(Collectors.toList());
		// Only mapped names whose field is among the business fields for this source are requested
		// from BCS.
		List<String> fieldNames = bcrConfig.getFields().stream()
			.filter(bcf -> businessFieldIds.contains(bcf.getField().getId()))
			.map(bcf -> bcf.getCardScanField())
			.collect(Collectors.toList());

		Map<String, String> bcsResult;
		try {
			bcsResult = bcsComponent.get().scan(image, fieldNames);
		} 
		catch(RestClientException e) {
			LOG.warn("could not scan card with BCS",e);
			throw new ApiException("bcr.scan");
		}
		for (Field f : businessFields) {
			Optional<String> optCardScanField = bcrConfig.getCardscanField(f.getId());
			if (optCardScanField.isPresent()) {
				// A mapped name that BCS did not return gives a field with a null value.
				result.addField(f, lang, bcsResult.get(optCardScanField.get()));
			}
		}	
		
		bcrLogSrvc.log(bcrConfig.getTool());
		return result;
	}
	
	/**
	 * Checks the image once for both image paths, then dispatches on the tool. Any tool other than
	 * BCS falls through to card scan.
	 */
	private BcrResult scanCardFromImage(BCRConfig bcrConfig, List<Field> businessFields, String image, String lang) {
		if (image == null || !image.contains("base64")) {
			LOG.warn("incorrect image: "+image);
			throw new ApiException("bcr.incorrect-image");
		}
		if (BCRConfig.BCR_BCS.equals(bcrConfig.getTool())) {
			return scanCardFromImageBcs(bcrConfig, businessFields, image, lang);
		}
		else {
			return scanCardFromImageCardScan(bcrConfig, businessFields, image, lang);
		}
	}

	@PostMapping("scan")
	public BcrResult scan(@RequestBody(required=false) String image, @RequestParam("config") Integer configId,
			@RequestParam("source") String source,
			Locale locale) {
		
		Configuration config = configurationSrvc.getConfiguration(configId);
		BCRConfig bcrConfig;
		List<Field> businessFields;
		// Source letters are compared case-insensitively; an unknown letter gives
		// "bcr.wrong-source".
		if (source.equalsIgnoreCase("p")) {
			if (config.getParticipantConfig() == null || config.getParticipantConfig().getBcrConfig() == null) {
				throw new ApiException("bcr.not-configured");
			}
			bcrConfig = config.getParticipantConfig().getBcrConfig();
			// For participants only editable configured fields take part. Creation and lead
			// management use all of their fields.
			businessFields = config.getParticipantConfig().getFields().stream()
					.filter(ParticipantConfigField::isEditable)
					.map(ParticipantConfigField::getField)
					.collect(Collectors.toList());
		}
		else if (source.equalsIgnoreCase("c")) {
			if (config.getCreation() == null || config.getCreation().getBcrConfig() == null) {
				throw new ApiException("bcr.not-configured");
			}
			bcrConfig = config.getCreation().getBcrConfig();
			businessFields = config.getCreation().getFields().stream()
					.map(CreationField::getField)
					.collect(Collectors.toList());
		}
		else if (source.equalsIgnoreCase("l")) {
			if (config.getLeadManagement() == null || config.getLeadManagement().getBcrConfig() == null) {
				throw new ApiException("bcr.not-configured");
			}
			bcrConfig = config.getLeadManagement().getBcrConfig();
			businessFields = config.getLeadManagement().getFields().stream()
					.map(LeadField::getField)
					.collect(Collectors.toList());
		}
		else {
			throw new ApiException("bcr.wrong-source");
		}

		// For BCS a missing body reaches scanCardFromImage and fails there with
		// "bcr.incorrect-image".
		if (BCRConfig.BCR_BCS.equals(bcrConfig.getTool())) {
			return scanCardFromImage(bcrConfig, businessFields, image, locale.getLanguage());
		}
		else if (BCRConfig.BCR_CARD_SCAN.equals(bcrConfig.getTool())) {
			if (image != null) {
				return scanCardFromImage(bcrConfig, businessFields, image, locale.getLanguage());
			}
			else {
				return scanCardFromDevice(bcrConfig, businessFields, locale.getLanguage());
			}
		}
		else {
			throw new ApiException("bcr.wrong-tool");
		}
	}
}

/*
 * Transactional service around CardTemplate persistence: saving, loading, copying and deleting
 * templates, and rendering one side of a template to PNG bytes. Deletion first clears what
 * references the template (print jobs, rule links, print-config assignments) and then removes the
 * row. Copies go through the CardTemplate copy constructor and then drop the id, so saving them
 * creates a new row.
 */
package de.u2d.vos.server.business.cardtemplate;

import de.u2d.vos.server.business.BusinessException;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.print.CardPrintConfigRepo;
import de.u2d.vos.server.business.print.CardPrintJobRepo;
import de.u2d.vos.server.business.rule.RuleRepo;
import de.u2d.vos.server.cardprint.CardCreator;
import de.u2d.vos.server.cardprint.CardSide;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;
import javax.xml.bind.JAXBException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CardTemplateService {

	@Autowired
	CardTemplateRepo templateRp;

	@Autowired
	CardPrintJobRepo printJobRp;

	@Autowired
	RuleRepo ruleRp;
	
	@Autowired
	CardPrintConfigRepo cardPrintConfigRp;

	public CardTemplate saveTemplate(CardTemplate template) {
		return templateRp.save(template);
	}

	public void deleteTemplate(int id) {
		// findById(...).get() throws NoSuchElementException for an unknown id, unlike getTemplate,
		// which throws a BusinessException.
		CardTemplate t = templateRp.findById(id).get();
		// Print jobs are deleted and rules and assignments detached before the template itself, so
		// nothing still points at it when it is removed.
		printJobRp.deleteAll(printJobRp.findByCardTemplate(t));
		//Remove CardTemplate References from Rules
		ruleRp.findByCardTemplate(t).forEach(r->{
			r.setCardTemplate(null);
			ruleRp.save(r);
		});
		//Remove CardTemplate from Assignments
		cardPrintConfigRp.findByAssignmentsCardTemplate(t).forEach(cpc->{
			// Matches assignments through CardTemplate.equals, that is, by id.
			cpc.getAssignments().removeIf(a->a.getCardTemplate().equals(t));
			cardPrintConfigRp.save(cpc);
		});
		templateRp.delete(t);
	}

	public void deleteTemplatesToEvent(Event event) {
		// Each template goes through deleteTemplate, which reloads it by id, so its references are
		// cleaned up as well.
		templateRp.findByEventId(event.getId()).forEach(t -> this.deleteTemplate(t.getId()));
	}

	public CardTemplate getTemplate(int id) {
		Optional<CardTemplate> opt = templateRp.findById(id);
		if (!opt.isPresent()) {
			throw new BusinessException("cardtemplate.not-found").addMessageArgument(id);
		}
		return opt.get();
	}

	public CardTemplate getCopyOfTemplate(int id) {
		CardTemplate orig = templateRp.findById(id).get();
		CardTemplate copy = new CardTemplate(orig);
		copy.setId(null);
		// The copy is returned unsaved; its name gets the suffix " (Kopie)" and it still belongs
		// to the original's event.
		copy.setName(orig.getName() + " (Kopie)");
		return copy;
	}

	public List<CardTemplate> getAllTemplates() {
		return (List<CardTemplate>) templateRp.findAll();
	}

	public List<CardTemplate> getTemplatesToEvent(int eventId) {
		return templateRp.findByEventId(eventId);
	}

	public List<CardTemplate> getTemplatesByIds(Iterable<Integer> ids) {
		List<CardTemplate> list = new ArrayList<>();
		templateRp.findAllById(ids).forEach(list::add);
		return list;
	}

	public byte[] generateImage(CardTemplate cardTemplate, Map<String, String> fieldData, Character sideIndicator,
			float resize) throws JAXBException, IOException {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		// A template without usable JSON renders from an empty cardprint template instead of
		// failing.
		de.u2d.vos.server.cardprint.CardTemplate card = cardTemplate.getTemplate();
		if(card==null) {
			card = new de.u2d.vos.server.cardprint.CardTemplate();
		}
		CardCreator creator = new CardCreator(card, fieldData, cardTemplate.isShowBounds());
		// A sideIndicator matching neither CardSide.FRONT nor CardSide.BACK, including null,
		// leaves cardSide null, and it is passed on to CardCreator as is.
		CardSide cardSide = null;
		if (CardSide.FRONT.equals(sideIndicator)) {
			cardSide = card.getFront();
		} else if (CardSide.BACK.equals(sideIndicator)) {
			cardSide = card.getBack();
		}
		BufferedImage img = creator.createAsImage(cardSide, resize);
		ImageIO.write(img, "png", bao);
		return bao.toByteArray();
	}

	public CardTemplate cloneToEvent(Integer id, Event event) {
		CardTemplate original = getTemplate(id);
		CardTemplate cloned = new CardTemplate(original);
		cloned.setId(null);
		cloned.setEvent(event);
		
		// Records the source id so the clone can be traced back; unlike getCopyOfTemplate, the
		// clone is saved at once, and an unknown id raises BusinessException.
		cloned.setOriginalId(id);
		
		return templateRp.save(cloned);
	}

}

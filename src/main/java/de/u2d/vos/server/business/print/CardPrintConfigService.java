/*
 * Transactional service that reads, saves, deletes and clones card print configs, keeping the
 * attached impact and any configurations that reference a config consistent.
 */
package de.u2d.vos.server.business.print;

import de.u2d.vos.server.business.cardtemplate.CardTemplate;
import de.u2d.vos.server.business.configuration.ConfigurationRepo;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.impact.ImpactService;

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
public class CardPrintConfigService {

	@Autowired
	ImpactService impactSrvc;
	
	@Autowired
	CardPrintConfigRepo cardPrintConfigRp;
	
	@Autowired
	ConfigurationRepo configurationRp;
	

	// CardPrintConfig
	
	public Optional<CardPrintConfig> getCardPrintConfig(int id) {
		return cardPrintConfigRp.findById(id);
	}
	
	public List<CardPrintConfig> getCardPrintConfigsToEvent(int eventId) {
		return cardPrintConfigRp.findByEventId(eventId);
	}
	
	public void deleteCardPrintConfig(int id) {
		// Throws NoSuchElementException for an unknown id. Configurations pointing at this config
		// are detached first.
		CardPrintConfig cpc = cardPrintConfigRp.findById(id).get();
		
		configurationRp.findByCardPrintConfig(cpc).forEach(c -> {
			c.setCardPrintConfig(null);
			configurationRp.save(c);
		});

		if (cpc.getImpact() != null){
			// The reference is cleared before the impact is deleted, so the config no longer
			// points at the removed impact when it is deleted itself.
			int deleteId = cpc.getImpact().getId();
			cpc.setImpact(null);
			impactSrvc.deleteImpact(deleteId);
		}
		
		cardPrintConfigRp.delete(cpc);
	}
	
	public void deleteCardPrintConfigsToEvent(Event event) {
		cardPrintConfigRp.findByEventId(event.getId()).forEach(cpc -> deleteCardPrintConfig(cpc.getId()));
	}
	
	public CardPrintConfig saveCardPrintConfig(CardPrintConfig cardPrintConfig) {
		// An impact with fields is saved and the returned instance is used. One without fields is
		// deleted if already stored and simply dropped otherwise, so no empty impact is kept.
		if (cardPrintConfig.getImpact() != null) {
			if(cardPrintConfig.getImpact().hasFields()){
				cardPrintConfig.setImpact(impactSrvc.saveImpact(cardPrintConfig.getImpact()));
			}
			else if (cardPrintConfig.getImpact().getId() != null) {
				int deleteId =  cardPrintConfig.getImpact().getId();
				cardPrintConfig.setImpact(null);
				impactSrvc.deleteImpact(deleteId);
			}
			else{
				cardPrintConfig.setImpact(null);
			}
			
		}
		
		return cardPrintConfigRp.save(cardPrintConfig);
	}

	public CardPrintConfig cloneToEvent(Integer id, Event event, Collection<Field> eventFields, Map<Integer, CardTemplate> cardTemplates) {
		CardPrintConfig original = getCardPrintConfig(id).orElseThrow(() -> new EntityNotFoundException());
		CardPrintConfig cloned = new CardPrintConfig(original);
		cloned.setId(null);
		cloned.setEvent(event);
		cloned.setOriginalId(id);
		// The impact service clones the impact against the target event's fields. The card id
		// field is replaced by the target field with the same Ventari id, or stays null if there
		// is none.
		cloned.setImpact(impactSrvc.cloneToEvent(original.getImpact(), event, eventFields));
		cloned.setFieldCardId(null);
		if(original.getFieldCardId() != null){
			eventFields.stream().filter(ef -> ef.getVentariId() == original.getFieldCardId().getVentariId())
					.findAny()
					.ifPresent(ef -> cloned.setFieldCardId(ef));
		}
		cloned.getAssignments().clear();
		// Assignments are rebuilt with templates looked up in the given map by the source template
		// id, and each keeps its printer. An assignment is dropped if its template is missing from
		// the map, and all are dropped if the map is null.
		if(original.getAssignments() != null && cardTemplates != null){
			original.getAssignments().stream().filter(a -> cardTemplates.containsKey(a.getCardTemplate().getId()))
					.forEach(a -> cloned.getAssignments()
							.add(new CardPrintAssignment(cardTemplates.get(a.getCardTemplate().getId()), a.getPrinter())));
		}
		return cardPrintConfigRp.save(cloned);
	}
	
}

/*
 * Handles requests for creating, editing, listing and deleting card print configurations of the
 * admin's current event, which is read from the session attribute currentEvent. Before each
 * handler runs, the @ModelAttribute methods put groups, filtered text fields, sorted card
 * templates and sorted printers into the model for the views. The form posts the whole config back
 * as an unsaved CardPrintConfig. The assume/remove handlers change its template assignments or
 * impact fields in memory and show the form again, and only the save handlers persist it. Before a
 * posted config is shown again, refreshLists swaps its referenced templates and fields for the
 * ones loaded from the services.
 */
package de.u2d.vos.server.web.admin.cardprint;

import de.u2d.vos.server.business.cardtemplate.CardTemplate;
import de.u2d.vos.server.business.cardtemplate.CardTemplateService;
import de.u2d.vos.server.business.cardtemplate.CardTemplateSort;
import de.u2d.vos.server.business.configuration.ConfigurationComponentSort;
import de.u2d.vos.server.business.equipment.Equipment;
import de.u2d.vos.server.business.equipment.EquipmentService;
import de.u2d.vos.server.business.equipment.EquipmentSort;
import de.u2d.vos.server.business.event.EventService;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.field.FieldType;
import de.u2d.vos.server.business.field.Group;
import de.u2d.vos.server.business.print.CardPrintConfig;
import de.u2d.vos.server.business.print.CardPrintConfigService;
import de.u2d.vos.server.infrastructure.MessageResolver;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.admin.CurrentEvent;
import de.u2d.vos.server.web.admin.CurrentEventController;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.SessionAttribute;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@VosModuleConditional(VosModule.CARDPRINT)
@CurrentEventController
@RequestMapping("/admin/ec/cardprint")
public class CardPrintPage
{

    private static final String TEMPLATE_LIST = "cardprint/list";
    private static final String TEMPLATE_ENTITY = "cardprint/entity";

    @Autowired
    MessageResolver msg;
    @Autowired
    CardPrintConfigService cardPrintConfigSrvc;
    @Autowired
    EquipmentService equipmentSrvc;
    @Autowired
    FieldService fieldSrvc;
    @Autowired
    CardTemplateService cardTemplateSrvc;
    @Autowired
    EventService eventSrvc;
    @Autowired
    CardPrintConfigValidator cardPrintConfigVldtr;

    /**
     * Replaces each assignment's card template and each impact field's field with the entity
     * loaded by that object's id, so objects that came back from the posted form carry their full
     * stored data when the view renders them.
     */
    private void refreshLists(CardPrintConfig cpc)
    {
        // card templates
        cpc.getAssignments().forEach(cpa -> {
                cpa.setCardTemplate(cardTemplateSrvc.getTemplate(cpa.getCardTemplate().getId() ) ); });

        // fields
        if (cpc.getImpact() != null) {
            // Impact is optional here; when it is null, only the card templates are reloaded.
            cpc.getImpact().getFields().forEach(imf -> {
                    imf.getId().setField(
                        fieldSrvc.getFieldById(imf.getId().getField().getId())); });
        }
    }

    @ModelAttribute("groups")
    public List<Group> getGroups(@SessionAttribute("currentEvent") CurrentEvent currentEvent)
    {
        // The same service call also feeds the fields list, which is built from these groups.
        return fieldSrvc.getGroupsToEvent(currentEvent.getId());
    }

    @ModelAttribute("fields")
    public List<Field> getTextFields(@SessionAttribute("currentEvent") CurrentEvent currentEvent)
    {
        // Flattens all fields of all groups of the current event and keeps only TEXT or TEXTAREA
        // fields whose ventari id is neither -2 nor -3. For example, a TEXT field with ventari id
        // 5 is kept, while a TEXTAREA with -2 or a checkbox-like type is dropped.
        return fieldSrvc
            .getGroupsToEvent(currentEvent.getId())
            .stream()
            .map(g -> g.getFields())
            .flatMap(f -> f.stream())
            .filter(f -> f.isType(FieldType.TEXT, FieldType.TEXTAREA))
            .filter(f -> f.getVentariId() != -2 && f.getVentariId() != -3)
            .collect(Collectors.toList());
    }

    @ModelAttribute("cardTemplates")
    public List<CardTemplate> getCardTemplates(
        @SessionAttribute("currentEvent") CurrentEvent currentEvent)
    {
        List<CardTemplate> templates =
            cardTemplateSrvc.getTemplatesToEvent(currentEvent.getId());
        // Sorts in place, so the list returned by the service must be mutable.
        templates.sort(new CardTemplateSort());
        return templates;
    }

    @ModelAttribute("printer")
    public List<Equipment> getPrinter()
    {
        List<Equipment> printer = equipmentSrvc.getAllPrinter();
        // Sorted in place with EquipmentSort, so the printer list from the service must be mutable
        // as well.
        printer.sort(new EquipmentSort());
        return printer;
    }

    @GetMapping
    public String listCardPrintConfig(
        @SessionAttribute("currentEvent") CurrentEvent currentEvent, Model m)
    {
        List<CardPrintConfig> list = cardPrintConfigSrvc.getCardPrintConfigsToEvent(currentEvent.getId());
        // Sorted in place by ConfigurationComponentSort before it is exposed as cardPrintConfigs.
        list.sort(new ConfigurationComponentSort());
        m.addAttribute("cardPrintConfigs", list);
        return TEMPLATE_LIST;
    }

    @GetMapping("new")
    public String newCardPrintConfig(@ModelAttribute("cardPrintConfig") CardPrintConfig pc) {
        return TEMPLATE_ENTITY;
    }

    /**
     * Validation and refreshLists both run before the error check, so a form shown again with
     * errors still has full template and field data. The session's event is attached only on
     * success. The redirect then uses the id of the config returned by the save, not the id of the
     * bound one.
     */
    @PostMapping(value = "new", params = "save")
    public String createCardPrintConfig(
        CardPrintConfig cpc,
        BindingResult br,
        RedirectAttributes ra,
        @SessionAttribute("currentEvent") CurrentEvent currentEvent)
    {
        // run validator
        cardPrintConfigVldtr.validate(cpc, br);

        // ensure list update
        refreshLists(cpc);

        // consider binding results
        if (br.hasErrors())
            return TEMPLATE_ENTITY;

        // complete missing fields
        cpc.setEvent(eventSrvc.getEvent(currentEvent.getId()));

        // save
        cpc = cardPrintConfigSrvc.saveCardPrintConfig(cpc);

        // redirect to editing page
        ra.addFlashAttribute("alertSuccess", msg.get("cardprint.action.result.created") );
        // For example, a saved id of 42 gives "redirect:./42", which resolves from
        // /admin/ec/cardprint/new to /admin/ec/cardprint/42, the edit page.
        return "redirect:./"+cpc.getId();
    }

    @GetMapping("{id}")
    public String loadCardPrintConfig(@PathVariable int id, Model m, RedirectAttributes ra)
    {

        // get requested config or redirect to list if not found
        Optional<CardPrintConfig> optPC = cardPrintConfigSrvc.getCardPrintConfig(id);
        // An unknown id returns to the list with a flash warning; "../cardprint" resolves from
        // /admin/ec/cardprint/7 to /admin/ec/cardprint.
        if( !optPC.isPresent() ){
            ra.addFlashAttribute("alertWarning", msg.get("cardprint.action.result.not-exist") );
            return "redirect:../cardprint";
        }

        // to model
        m.addAttribute("cardPrintConfig", optPC.get());
        return TEMPLATE_ENTITY;
    }

    /**
     * Follows the same steps as create but stays on the entity view instead of redirecting. For
     * that reason the success alert goes into the model rather than into a flash attribute.
     */
    @PostMapping(value = "{id}", params = "save")
    public String saveCardPrintConfig(
        CardPrintConfig cpc,
        BindingResult br,
        RedirectAttributes ra,
        Model m,
        @SessionAttribute("currentEvent") CurrentEvent currentEvent)
    {
        // run validator
        cardPrintConfigVldtr.validate(cpc, br);

        // ensure list update
        refreshLists(cpc);

        // consider binding results
        if (br.hasErrors())
            return TEMPLATE_ENTITY;

        // complete missing fields
        cpc.setEvent(eventSrvc.getEvent(currentEvent.getId()));

        // save
        cpc = cardPrintConfigSrvc.saveCardPrintConfig(cpc);

        // back to editing page
        m.addAttribute("alertSuccess", msg.get("cardprint.action.result.updated") );
        // Replaces the bound object so the view shows the instance returned by the save.
        m.addAttribute("cardPrintConfig", cpc);
        return TEMPLATE_ENTITY;
    }


    /**
     * Only the id of the bound config is used and no validation runs. The flash alert survives the
     * redirect back to the list.
     */
    @PostMapping(value = "{id}", params = "delete")
    public String deleteCardPrintConfig(
        CardPrintConfig cpc, BindingResult br, RedirectAttributes ra)
    {

        // delete
        cardPrintConfigSrvc.deleteCardPrintConfig(cpc.getId());

        // back to list
        ra.addFlashAttribute("alertSuccess", msg.get("cardprint.action.result.deleted") );
        return "redirect:../cardprint";
    }

    /**
     * Serves both the new and the edit form. With nothing selected, selectedCardTemplate defaults
     * to an empty id list. The loaded templates are handed to the config only if binding had no
     * errors, and in either case nothing is saved; the form is only shown again.
     */
    @PostMapping(value = {"/new", "/{id}"}, params = "assumeCardTemplate")
    public String assumeCardTemplate(
        CardPrintConfig cpc,
        BindingResult br,
        @RequestParam(value = "selectedCardTemplate", defaultValue = "") List<Integer> cardTemplateIds)
    {

        // fill card templates from db
        if (!br.hasErrors()) {
            cpc.assumeCardTemplates(cardTemplateSrvc.getTemplatesByIds(cardTemplateIds));
        }

        // ensure list update
        refreshLists(cpc);

        // back to editing page
        return TEMPLATE_ENTITY;
    }

    @PostMapping(value = {"/new", "/{id}"}, params = "removeCardTemplate")
    public String removeCardTemplate(
        CardPrintConfig cpc,
        BindingResult br,
        @RequestParam(value = "removeCardTemplate") int cardTemplateId)
    {

        // remove card template
        if (!br.hasErrors())
        {
            // Drops every assignment whose template id equals the posted one. intValue() makes
            // this a value comparison rather than an Integer identity check, so
            // removeCardTemplate=3 removes every assignment of template 3.
            cpc.getAssignments().removeIf(cpa -> cpa.getCardTemplate().getId().intValue() == cardTemplateId);
        }

        // ensure list update
        refreshLists(cpc);

        // back to editing page
        return TEMPLATE_ENTITY;
    }

    @PostMapping(value = {"/new", "/{id}"}, params = "assumeImpactField")
    public String assumeImpactField(
        CardPrintConfig cpc,
        BindingResult br,
        Model m,
        @RequestParam(value = "selectedImpactField", defaultValue = "") List<Long> fieldIds)
    {

        // fill fields from db
        if (!br.hasErrors())
        {
            // Unlike refreshLists, this call requires the bound config to have a non-null impact.
            // The selected field ids default to an empty list.
            cpc.getImpact().assumeFields(fieldSrvc.getFieldsByIds(fieldIds));
        }

        // ensure list update
        refreshLists(cpc);

        // back to editing page
        return TEMPLATE_ENTITY;
    }

    @PostMapping(value = {"/new", "/{id}"}, params = "removeImpactField")
    public String removeImpactField(
        CardPrintConfig cpc,
        BindingResult br,
        Model m,
        @RequestParam(value = "removeImpactField") long fieldId)
    {

        // remove fields
        if (!br.hasErrors())
        {
            // Comparing with the primitive long fieldId unboxes a boxed id, so fields are matched
            // by value; every impact field with that field id is removed.
            cpc.getImpact().getFields().removeIf(imf -> imf.getId().getField().getId() == fieldId);
        }

        // ensure list update
        refreshLists(cpc);

        // back to editing page
        return TEMPLATE_ENTITY;
    }


}

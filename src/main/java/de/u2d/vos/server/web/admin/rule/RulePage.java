/*
 * Serves the admin screens for listing, creating, editing and deleting rules of the event stored
 * in the session as currentEvent. The @ModelAttribute methods run before every handler and put
 * groups, actions, card templates, mail merges and printers into the model for the templates.
 * Save, delete and condition-field edits are separate POST handlers, chosen by the parameter of
 * the button that was pressed. The condition-field handlers re-render the entity form without
 * saving, so the fields can be changed several times before a save. refreshField keeps the bound
 * condition fields pointing at fields loaded from FieldService.
 */
package de.u2d.vos.server.web.admin.rule;

import de.u2d.vos.server.business.action.Action;
import de.u2d.vos.server.business.action.ActionService;
import de.u2d.vos.server.business.cardtemplate.CardTemplate;
import de.u2d.vos.server.business.cardtemplate.CardTemplateService;
import de.u2d.vos.server.business.configuration.ConfigurationComponentSort;
import de.u2d.vos.server.business.equipment.Equipment;
import de.u2d.vos.server.business.equipment.EquipmentService;
import de.u2d.vos.server.business.equipment.EquipmentSort;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.event.EventService;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.field.Group;
import de.u2d.vos.server.business.mailmerge.MailMerge;
import de.u2d.vos.server.business.mailmerge.MailMergeService;
import de.u2d.vos.server.business.rule.Rule;
import de.u2d.vos.server.business.rule.RuleService;
import de.u2d.vos.server.infrastructure.MessageResolver;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.admin.CurrentEvent;
import de.u2d.vos.server.web.admin.CurrentEventController;

import java.util.List;
import java.util.Optional;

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

@VosModuleConditional(VosModule.RULE)
@CurrentEventController
@RequestMapping("/admin/ec/rule")
public class RulePage {

    private final static String TEMPLATE_LIST = "rule/list";
    private final static String TEMPLATE_ENTITY = "rule/entity";

    @Autowired MessageResolver msg;
    @Autowired RuleService ruleSrvc;
    @Autowired ActionService actionSrvc;
    @Autowired CardTemplateService cardTemplateSrvc;
    @Autowired MailMergeService mailMergeSrvc;
    @Autowired EquipmentService equipmentSrvc;
    @Autowired FieldService fieldSrvc;
    @Autowired EventService eventSrvc;
    @Autowired RuleValidator ruleVldtr;

    /**
     * Replaces the Field inside each condition field's id with the one FieldService returns for
     * the same id, so the rule carries the loaded field rather than the one bound from request
     * parameters. A rule without a condition is left unchanged.
     */
    private void refreshField(Rule r) {
        if (r.getCondition() == null) {
            return;
        }
        r.getCondition()
            .getFields()
            .forEach(f -> f.getId().setField(fieldSrvc.getFieldById(f.getId().getField().getId())));
    }

    @ModelAttribute("groups")
    public List<Group> getGroups(@SessionAttribute("currentEvent") CurrentEvent currentEvent) {
        return fieldSrvc.getGroupsToEvent(currentEvent.getId());
    }

    @ModelAttribute("actions")
    public List<Action> getActions(@SessionAttribute("currentEvent") CurrentEvent currentEvent) {
        return actionSrvc.getActionsToEvent(currentEvent.getId());
    }

    @ModelAttribute("cardTemplates")
    public List<CardTemplate> getCardTemplates(@SessionAttribute("currentEvent") CurrentEvent currentEvent) {
        List<CardTemplate> templates = cardTemplateSrvc.getTemplatesToEvent(currentEvent.getId());
        // The list is sorted in place by name, so the service must return a mutable list;
        // templates then appear alphabetically in the form.
        templates.sort((o1, o2) -> o1.getName().compareTo(o2.getName()));
        return templates;
    }

    @ModelAttribute("mailMerges")
    public List<MailMerge> getMailMerges(@SessionAttribute("currentEvent") CurrentEvent currentEvent) {
        // The mail merge service takes the Event entity rather than its id, so the event is loaded
        // first.
        Event e = eventSrvc.getEvent(currentEvent.getId());
        List<MailMerge> mailMerges = mailMergeSrvc.getMailMergeToEvent(e);
        mailMerges.sort((o1, o2) -> o1.getName().compareTo(o2.getName()));
        return mailMerges;
    }

    @ModelAttribute("printer")
    public List<Equipment> getPrinter() {
        List<Equipment> printer = equipmentSrvc.getAllPrinter();
        printer.sort(new EquipmentSort());
        return printer;
    }

    @GetMapping
    public String listRule(
            @SessionAttribute("currentEvent") CurrentEvent currentEvent,
            Model m) {
        List<Rule> list = ruleSrvc.getRulesToEvent(currentEvent.getId());
        list.sort(new ConfigurationComponentSort());

        m.addAttribute("rules", list);
        return TEMPLATE_LIST;
    }

    @GetMapping("new")
    public String newRule(@ModelAttribute("rule") Rule r) {
        return TEMPLATE_ENTITY;
    }

    @PostMapping(value = "new", params = {"save"})
    public String createRule(
            Rule r, BindingResult br, RedirectAttributes ra,
            @SessionAttribute("currentEvent") CurrentEvent currentEvent) {
        // refreshField runs after validation and before the error check, so a form re-rendered
        // with errors still shows the loaded fields.
        ruleVldtr.validate(r, br);
        refreshField(r);
        if (br.hasErrors()) {
            return TEMPLATE_ENTITY;
        }
        // The event comes from the session, not from the form, so the new rule is attached to the
        // event being administered.
        r.setEvent(eventSrvc.getEvent(currentEvent.getId()));
        r = ruleSrvc.saveRule(r);
        ra.addFlashAttribute("alertSuccess", msg.get("rule.action.result.created"));
        // This is a relative redirect: from /admin/ec/rule/new, a saved rule with id 42 leads to
        // /admin/ec/rule/42, which loadRule handles.
        return "redirect:./" + r.getId();
    }

    @GetMapping("{id}")
    public String loadRule(@PathVariable int id, Model m, RedirectAttributes ra) {
        Optional<Rule> optR = ruleSrvc.getRule(id);
        // For an unknown id, a warning is flashed and the browser is redirected from
        // /admin/ec/rule/{id} up to the list at /admin/ec/rule.
        if (!optR.isPresent()) {
            ra.addFlashAttribute("alertWarning", msg.get("rule.action.result.not-exist"));
            return "redirect:../rule";
        }
        m.addAttribute("rule", optR.get());
        return TEMPLATE_ENTITY;
    }

    @PostMapping(value = "{id}", params = {"save"})
    public String saveRule(
            Rule r, BindingResult br, RedirectAttributes ra, Model m,
            @SessionAttribute("currentEvent") CurrentEvent currentEvent) {
        ruleVldtr.validate(r, br);
        refreshField(r);
        if (br.hasErrors()) {
            return TEMPLATE_ENTITY;
        }
        r.setEvent(eventSrvc.getEvent(currentEvent.getId()));
        r = ruleSrvc.saveRule(r);
        // The rule returned by saveRule has its fields reloaded before it replaces the bound rule
        // in the model. The success message goes into the model, not flash attributes, because the
        // page is rendered directly with no redirect.
        refreshField(r);
        m.addAttribute("alertSuccess", msg.get("rule.action.result.updated"));
        m.addAttribute("rule", r);
        return TEMPLATE_ENTITY;
    }

    @PostMapping(value = "{id}", params = {"delete"})
    public String deleteRule(Rule r, BindingResult br, RedirectAttributes ra) {
        // Only the bound id is used and no validation runs, so a rule with an empty name can still
        // be deleted.
        ruleSrvc.deleteRule(r.getId());
        ra.addFlashAttribute("alertSuccess", msg.get("rule.action.result.deleted"));
        return "redirect:../rule";
    }

    @PostMapping(value = {"new", "{id}"}, params = {"assumeConditionField"})
    public String assumeConditionField(
            Rule r, BindingResult br,
            @RequestParam(value = "selectedConditionField", defaultValue = "") List<Long> fieldIds) {
        // Fields are added only when binding succeeded; in either case the form is re-rendered
        // without saving.
        if (!br.hasErrors()) {
            r.getCondition().assumeFields(fieldSrvc.getFieldsByIds(fieldIds));
        }
        refreshField(r);
        return TEMPLATE_ENTITY;
    }

    @PostMapping(value = {"new", "{id}"}, params = {"removeConditionField"})
    public String removeConditionField(
            Rule r, BindingResult br,
            @RequestParam("removeConditionField") long fieldId) {
        if (!br.hasErrors()) {
            // Removes every condition field whose field id equals the pressed button's value; an
            // id that is not present removes nothing.
            r.getCondition().getFields().removeIf(f -> f.getId().getField().getId() == fieldId);
        }
        refreshField(r);
        return TEMPLATE_ENTITY;
    }
}

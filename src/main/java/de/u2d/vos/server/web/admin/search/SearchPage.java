/*
 * Serves the admin pages that list, create, edit and delete searches of the event held in the
 * session as currentEvent. Form posts bind a Search from the request. The add-field and
 * remove-field buttons post to the same URLs and only re-render the form, so those changes are
 * stored only by the next save. Saving validates with SearchValidator, reloads field references,
 * sets the event and persists through SearchService.
 */
package de.u2d.vos.server.web.admin.search;

import de.u2d.vos.server.business.configuration.ConfigurationComponentSort;
import de.u2d.vos.server.business.event.EventService;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.field.Group;
import de.u2d.vos.server.business.search.Search;
import de.u2d.vos.server.business.search.SearchService;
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

@VosModuleConditional(VosModule.SEARCH)
@CurrentEventController
@RequestMapping("/admin/ec/search")
public class SearchPage {

    private static final String TEMPLATE_LIST   = "search/list";
    private static final String TEMPLATE_ENTITY = "search/entity";

    @Autowired
    MessageResolver msg;

    @Autowired
    SearchService   searchSrvc;

    @Autowired
    FieldService    fieldSrvc;

    @Autowired
    EventService    eventSrvc;

    @Autowired
    SearchValidator searchVldtr;

    /**
     * Binding leaves each search field with a field reference rebuilt from request values; looking
     * it up again by its id gives the template the stored field. Callers run it before checking
     * errors so that a form shown again still has complete fields.
     */
    private void refreshFields(Search search) {
        search.getFields().forEach(sf -> {
            sf.getId().setField(fieldSrvc.getFieldById(sf.getId().getField().getId()));
        });
    }

    /**
     * Spring runs this before every handler here, so both templates get the current event's groups
     * in the model.
     */
    @ModelAttribute("groups")
    public List<Group> getGroups(@SessionAttribute("currentEvent") CurrentEvent currentEvent){
        return fieldSrvc.getGroupsToEvent(currentEvent.getId());
    }

    @GetMapping
    public String listSearch(@SessionAttribute("currentEvent") CurrentEvent currentEvent, Model m){
        List<Search> list = searchSrvc.getSearchesToEvent(currentEvent.getId());
        list.sort(new ConfigurationComponentSort());
        m.addAttribute("searches", list);
        return TEMPLATE_LIST;
    }

    @GetMapping("new")
    public String newSearch(@ModelAttribute("search") Search s){
        return TEMPLATE_ENTITY;
    }

    @PostMapping(value = "new", params = "save")
    public String createSearch(Search s, BindingResult br, RedirectAttributes ra, @SessionAttribute("currentEvent") CurrentEvent currentEvent){
        searchVldtr.validate(s, br);
        refreshFields(s);
        if(br.hasErrors()){
            return TEMPLATE_ENTITY;
        }
        // The owning event is set from the session, not from form input.
        s.setEvent(eventSrvc.getEvent(currentEvent.getId()));
        s = searchSrvc.saveSearch(s);
        ra.addFlashAttribute("alertSuccess", msg.get("search.action.result.created"));
        // Relative redirect from .../search/new to the new id, e.g. .../search/42 when the saved
        // search has id 42; the alert survives as a flash attribute.
        return "redirect:./" + s.getId();
    }

    @GetMapping("{id}")
    public String loadSearch(@PathVariable("id") int id, Model m, RedirectAttributes ra){
        Optional<Search> optS = searchSrvc.getSearch(id);
        if(!optS.isPresent()){
            ra.addFlashAttribute("alertWarning", msg.get("search.action.result.not-exist"));
            // An unknown id returns to the list with a warning instead of an empty form.
            return "redirect:../search";
        } else {
            m.addAttribute("search", optS.get());
            return TEMPLATE_ENTITY;
        }
    }

    @PostMapping(value = "{id}", params = "save")
    public String saveSearch(Search s, BindingResult br, Model m, @SessionAttribute("currentEvent") CurrentEvent currentEvent){
        searchVldtr.validate(s, br);
        refreshFields(s);
        if(br.hasErrors()){
            return TEMPLATE_ENTITY;
        }
        s.setEvent(eventSrvc.getEvent(currentEvent.getId()));
        s = searchSrvc.saveSearch(s);
        // Updating stays on the page without a redirect, so the alert is a plain model attribute
        // and the saved search replaces the bound one.
        m.addAttribute("alertSuccess", msg.get("search.action.result.updated"));
        m.addAttribute("search", s);
        return TEMPLATE_ENTITY;
    }

    @PostMapping(value = "{id}", params = "delete")
    public String deleteSearch(Search s, RedirectAttributes ra){
        searchSrvc.deleteSearch(s.getId());
        ra.addFlashAttribute("alertSuccess", msg.get("search.action.result.deleted"));
        return "redirect:../search";
    }

    @PostMapping(value = {"/new", "/{id}"}, params = "assumeField")
    public String assumeField(Search s, BindingResult br, Model m, @RequestParam(value = "selectedField", defaultValue = "") List<Long> fieldIds){
        // No validator runs here, so br holds binding errors only; fields are added only when
        // binding worked, and the form is re-rendered unsaved either way.
        if(!br.hasErrors()){
            s.assumeFields(fieldSrvc.getFieldsByIds(fieldIds));
        }
        refreshFields(s);
        return TEMPLATE_ENTITY;
    }

    @PostMapping(value = {"/new", "/{id}"}, params = "removeField")
    public String removeField(Search s, BindingResult br, Model m, @RequestParam("removeField") long fieldId){
        if(!br.hasErrors()){
            // Drops each entry whose field id equals the posted removeField value.
            s.getFields().removeIf(f -> f.getId().getField().getId() == fieldId);
        }
        refreshFields(s);
        return TEMPLATE_ENTITY;
    }

}

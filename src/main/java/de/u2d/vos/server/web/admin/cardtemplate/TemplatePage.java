/*
 * Handles requests for the card templates of the admin's current event: listing, creating,
 * editing, copying, deleting, importing an XML layout and rendering a PNG preview. Before each
 * handler the @ModelAttribute methods put groups, the names of the fonts known to the local Java
 * graphics environment, the stored images and the background image size limit into the model for
 * the entity view. Each handler that returns the entity view first sets the mode attribute to new,
 * edit or copy. Validation, event assignment and saving happen only on the save posts. The
 * importXml posts only rewrite the template's JSON in memory and show the form again.
 */
package de.u2d.vos.server.web.admin.cardtemplate;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.u2d.vos.server.business.cardtemplate.CardTemplate;
import de.u2d.vos.server.business.cardtemplate.CardTemplateService;
import de.u2d.vos.server.business.cardtemplate.CardTemplateSort;
import de.u2d.vos.server.business.configuration.ConfigurationService;
import de.u2d.vos.server.business.event.EventService;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.field.Group;
import de.u2d.vos.server.business.image.Image;
import de.u2d.vos.server.business.image.ImageService;
import de.u2d.vos.server.cardprint.xml.XmlConfig;
import de.u2d.vos.server.infrastructure.MessageResolver;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.admin.CurrentEvent;
import de.u2d.vos.server.web.admin.CurrentEventController;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.SessionAttribute;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@VosModuleConditional(VosModule.CARDPRINT)
@CurrentEventController
@RequestMapping("/admin/ec/cardtemplate")
public class TemplatePage
{
    private static final Logger LOG =
        LoggerFactory.getLogger(TemplatePage.class);

    private static final String TEMPLATE_LIST = "cardtemplate/list";
    private static final String TEMPLATE_ENTITY = "cardtemplate/entity";

    /**
     * Size limit for background images, read from the configuration property card-editor.bg-image-size-limit.
     */
    @Value("${card-editor.bg-image-size-limit}")
    private Integer bgImageSizeLimit;

    @Autowired
    MessageResolver msg;
    @Autowired
    CardTemplateService templateSrvc;
    @Autowired
    ConfigurationService configurationSrvc;
    @Autowired
    FieldService fieldSrvc;
    @Autowired
    EventService eventSrvc;
    @Autowired
    ImageService imageSrvc;
    @Autowired
    CardTemplateValidator templateVldtr;

    @ModelAttribute("groups")
    public List<Group> getGroups(@SessionAttribute("currentEvent") CurrentEvent currentEvent)
    {
        return fieldSrvc.getGroupsToEvent(
            currentEvent.getId());
    }

    /**
     * Uses face names rather than family names, so a style such as a bold face gets its own entry.
     * The order is the one getAllFonts returns.
     */
    @ModelAttribute("allFonts")
    public List<String> getAllFonts()
    {
        List<String> fonts = new ArrayList<String>();

        GraphicsEnvironment e = GraphicsEnvironment.getLocalGraphicsEnvironment();
        for (Font f : e.getAllFonts())
        {
            fonts.add( f.getFontName() );
        }

        return fonts;
    }

    @ModelAttribute("allImages")
    public List<Image> getAllImages()
    {
        // An IOException from the image service yields an empty list, so the editor still renders,
        // only without images to pick.
        try
        {
            return imageSrvc.getImages();
        } catch (IOException e)
        {
            return new ArrayList<Image>();
        }
    }

    @ModelAttribute("bgImageSizeLimit")
    public Integer getBgImageSizeLimit()
    {
        return bgImageSizeLimit;
    }

    @GetMapping
    public String listTemplate(@SessionAttribute("currentEvent") CurrentEvent currentEvent, Model m)
    {
        List<CardTemplate> list = templateSrvc.getTemplatesToEvent(currentEvent.getId());
        // Sorts in place, so the list returned by the service must be mutable.
        list.sort(new CardTemplateSort());
        m.addAttribute("allTemplates", list);
        return TEMPLATE_LIST;
    }

    @GetMapping("new")
    public String newTemplate(@ModelAttribute("cardTemplate") CardTemplate ct, Model m)
    {
        // The empty CardTemplate comes from the @ModelAttribute parameter; only the mode has to be
        // added here.
        m.addAttribute("mode", "new");
        return TEMPLATE_ENTITY;
    }

    /**
     * On validation errors the form is shown again in new mode with the bound values. Otherwise
     * the session's event is attached, the template is saved, and the redirect uses the id of the
     * returned template, e.g. "./12" from /admin/ec/cardtemplate/new leads to
     * /admin/ec/cardtemplate/12.
     */
    @PostMapping(value = "new", params = "save")
    public String createTemplate(
        CardTemplate ct,
        BindingResult br,
        RedirectAttributes ra,
        Model m,
        @SessionAttribute("currentEvent") CurrentEvent currentEvent)
    {
        // run validator
        templateVldtr.validate(ct, br);

        // consider binding results
        if (br.hasErrors()) {
            m.addAttribute("mode", "new");
            return TEMPLATE_ENTITY;
        }

        // complete missing fields
        ct.setEvent(eventSrvc.getEvent(currentEvent.getId()));

        // save
        ct = templateSrvc.saveTemplate(ct);

        // redirect to editing page
        ra.addFlashAttribute("alertSuccess", msg.get("cardtemplate.action.result.created") );
        return "redirect:./"+ct.getId();
    }

    @GetMapping("{id}")
    public String loadTemplate(@PathVariable("id") int id, Model m, RedirectAttributes ra)
    {

        // get template or redirect to list if not found
        CardTemplate ct = templateSrvc.getTemplate(id);
        // This service reports an unknown id with null, not with an Optional, so the null check
        // decides between the list redirect and the form.
        if( ct == null ){
            ra.addFlashAttribute("alertWarning", msg.get("cardtemplate.action.result.not-exist") );
            return "redirect:../cardtemplate";
        }

        // to model
        m.addAttribute("cardTemplate", ct);
        m.addAttribute("mode", "edit");
        return TEMPLATE_ENTITY;
    }

    /**
     * Edit mode is set on both the error path and the success path, because the entity view needs
     * it every time. The event is set again from the session before each save.
     */
    @PostMapping(value = "{id}", params = "save")
    public String saveTemplate(
        CardTemplate ct,
        BindingResult br,
        Model m,
        @SessionAttribute("currentEvent") CurrentEvent currentEvent)
    {
        // run validator
        templateVldtr.validate(ct, br);

        // consider binding results
        if (br.hasErrors()) {
            m.addAttribute("mode", "edit");
            return TEMPLATE_ENTITY;
        }

        // complete missing fields
        ct.setEvent(eventSrvc.getEvent(currentEvent.getId()));

        // save
        ct = templateSrvc.saveTemplate(ct);

        // back to editing page
        m.addAttribute("alertSuccess", msg.get("cardtemplate.action.result.updated") );
        m.addAttribute("mode", "edit");
        return TEMPLATE_ENTITY;
    }


    /**
     * Only the id of the bound template is used and no validation runs. The flash alert survives
     * the redirect to the list.
     */
    @PostMapping(value = "{id}", params = "delete")
    public String deleteTemplate(CardTemplate ct, RedirectAttributes ra)
    {

        // delete
        templateSrvc.deleteTemplate(ct.getId());

        // back to list
        ra.addFlashAttribute("alertSuccess", msg.get("cardtemplate.action.result.deleted") );
        return "redirect:../cardtemplate";
    }

    /**
     * The service returns null when the base template is missing. Otherwise the copy is shown in
     * copy mode and is not yet stored.
     */
    @GetMapping("{id}/copy")
    public String copyTemplate(
        @PathVariable int id,
        Model m,
        RedirectAttributes ra)
    {
        // get copy of template from base template or redirect if base template was not found
        CardTemplate ct = templateSrvc.getCopyOfTemplate(id);
        if( ct == null ){
            ra.addFlashAttribute("alertWarning", msg.get("cardtemplate.action.result.not-copied") );
            return "redirect:../template";
        }

        // to model
        m.addAttribute("cardTemplate", ct);
        m.addAttribute("mode", "copy");
        return TEMPLATE_ENTITY;
    }

    /**
     * Validation failures keep copy mode. On success the id bound from the form is cleared before
     * saving, so the save is not made with the base template's id, and the redirect uses the id of
     * the returned template.
     */
    @PostMapping(value = "{id}/copy", params = "save")
    public String saveCopyTemplate(
        CardTemplate ct,
        BindingResult br,
        RedirectAttributes ra,
        Model m,
        @SessionAttribute("currentEvent") CurrentEvent currentEvent)
    {
        // run validator
        templateVldtr.validate(ct, br);

        // consider binding results
        if (br.hasErrors()) {
            m.addAttribute("mode", "copy");
            return TEMPLATE_ENTITY;
        }

        // complete missing fields
        ct.setId(null);
        ct.setEvent(eventSrvc.getEvent(currentEvent.getId()));

        // save
        ct = templateSrvc.saveTemplate(ct);

        // redirect to editing page of the new copy
        ra.addFlashAttribute("alertSuccess", msg.get("cardtemplate.action.result.updated") );
        // For example, from /admin/ec/cardtemplate/5/copy, "./../12" resolves to
        // /admin/ec/cardtemplate/12, the edit page of the new copy.
        return "redirect:./../"+ct.getId();
    }

    /**
     * Renders the template as PNG bytes filled with sample values from the template's own event;
     * side defaults to 'f' and resize to 1.
     */
    @GetMapping(value = "{id}/preview", produces = "image/png")
    @ResponseBody
    public byte[]previewTemplate(
        @PathVariable int id,
        @RequestParam(value = "side", required = false, defaultValue = "f") Character sideIndicator,
        @RequestParam(value = "resize", required = false, defaultValue = "1") float resize )
    {
         CardTemplate ct = templateSrvc.getTemplate(id);

         // prepare token-field-map
         Map<String, String> values = new HashMap<>();
         // Each token is filled with the field's German name, or, for fields with elements, with
         // the German name of the first element. If fields share a token, the
         // later one overwrites the earlier one.
         for( Field f : fieldSrvc.getFieldsToEvent(ct.getEvent()) )
         {
             String value = f.getName().getDe();
             if( f.hasElements() ){
                 value = f.getElements().get(0).getName().getDe();
             }

             values.put(f.getToken(), value);
         }

         try
        {
            // side and resize are passed to the service unchanged. A JAXBException or IOException
            // is logged and answered with an empty byte array rather than an error status.
            return templateSrvc.generateImage(ct, values, sideIndicator, resize);
        } catch (JAXBException | IOException e)
        {
            LOG.warn("could not create preview of card tempalte with id "+id, e);
            return new byte[0];
        }
    }

    /**
     * Parses the posted XML into an XmlConfig sized by the template's width and height, serializes
     * its card with Jackson, and stores the JSON string on the template without saving it. Both
     * outcomes return the entity view and differ only in the alert: error on failure, info on
     * success. On failure the JSON stays as it was bound.
     */
    private String importXml(CardTemplate ct, String xmlConfig, Model m)
    {
        ObjectMapper mapper = new ObjectMapper();
        try {
            ct.setJson(
                mapper.writeValueAsString(
                    new XmlConfig(xmlConfig, ct.getWidth(), ct.getHeight()).getCard()));
        } catch (JsonProcessingException | JAXBException e)
        {
            LOG.warn("could not convert xml to json. XML-Configuration:\n" + xmlConfig);
            m.addAttribute("alertError", msg.get("cardtemplate.action.import-xml.error") );
            return TEMPLATE_ENTITY;
        }

        m.addAttribute("alertInfo", msg.get("cardtemplate.action.import-xml.success") );
        return TEMPLATE_ENTITY;
    }

    /**
     * The mode is set before the binding check, so the view receives it even when binding failed.
     * The three importXml handlers differ only in URL and mode.
     */
    @PostMapping(value = "new", params = "importXml")
    public String importXmlNew(
        CardTemplate ct, BindingResult br, @RequestParam("xmlConfig") String xmlConfig, Model m) {
        m.addAttribute("mode", "new");
        if (br.hasErrors())
            return TEMPLATE_ENTITY;
        return importXml(ct, xmlConfig, m);
    }

    @PostMapping(value = "{id}", params = "importXml")
    public String importXmlEdit(
        CardTemplate ct, BindingResult br, @RequestParam("xmlConfig") String xmlConfig, Model m) {
        // Same flow as the new form, with edit mode for an existing template.
        m.addAttribute("mode", "edit");
        if (br.hasErrors())
            return TEMPLATE_ENTITY;
        return importXml(ct, xmlConfig, m);
    }

    @PostMapping(value = "{id}/copy", params = "importXml")
    public String importXmlCopy(
        CardTemplate ct, BindingResult br, @RequestParam("xmlConfig") String xmlConfig, Model m) {
        // Same flow again, with copy mode on the copy URL.
        m.addAttribute("mode", "copy");
        if (br.hasErrors())
            return TEMPLATE_ENTITY;
        return importXml(ct, xmlConfig, m);
    }

}

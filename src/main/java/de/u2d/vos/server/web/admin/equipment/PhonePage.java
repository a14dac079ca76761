/*
 * Admin pages for phone equipment: a form offers the names of available phones, and handlers
 * create, update or delete an Equipment of type PHONE through EquipmentService. Phone names are
 * read from TapiPhone only on a 32-bit JVM; otherwise the page shows a warning in their place.
 * Both save handlers validate with EquipmentValidator and fall back to newPhone on errors.
 */
package de.u2d.vos.server.web.admin.equipment;

import de.u2d.phone.TapiPhone;
import de.u2d.vos.server.business.equipment.Equipment;
import de.u2d.vos.server.business.equipment.EquipmentService;
import de.u2d.vos.server.business.equipment.EquipmentType;
import de.u2d.vos.server.infrastructure.MessageResolver;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping({"/admin/a/equipment/phone"})
public class PhonePage {


    private static final String TEMPLATE = "equipment/phone";

    @Autowired
    MessageResolver msg;

    @Autowired
    EquipmentService equipmentSrvc;

    @Autowired
    EquipmentValidator equipmentVldtr;


    // True only when the sun.arch.data.model property is exactly "32"; "64" gives false.
    private boolean is32bit() {
        return System.getProperty("sun.arch.data.model").equals("32");
    }

    @GetMapping("new")
    public String newPhone(@ModelAttribute Equipment equipment, Model m) {
        if (is32bit()) {
            m.addAttribute("allPhones", TapiPhone.getAllPhoneNames());
        } else {
            m.addAttribute("alertWarning", msg.get("equipment.phone.error.java"));
        }

        return TEMPLATE;
    }

    @PostMapping(value = "new", params = "save")
    public String createPhone(Equipment equipment, RedirectAttributes ra, BindingResult br, Model m) {
        equipmentVldtr.validate(equipment, br);

        if (br.hasErrors()) {
            // Adds the phone list or warning again, as for the empty form.
            return newPhone(equipment, m);
        }

        // The type is always set here on save, whatever the form posted, which marks the record as
        // a phone.
        equipment.setType(EquipmentType.PHONE);
        equipment = equipmentSrvc.saveEquipment(equipment);
        ra.addFlashAttribute("alertSuccess", msg.get("equipment.phone.action.result.created"));


        // The redirect is relative to .../phone/new, so id 5 leads to /admin/a/equipment/phone/5,
        // where loadPhone shows the flash message.
        return "redirect:./" + equipment.getId();
    }

    // Adds the same phone list or warning as the new form, then loads the stored equipment by id.
    @GetMapping("{id}")
    public String loadPhone(@PathVariable int id, Model m) {
        if (is32bit()) {
            m.addAttribute("allPhones", TapiPhone.getAllPhoneNames());
        } else {
            m.addAttribute("alertWarning", msg.get("equipment.phone.error.java"));
        }

        m.addAttribute("equipment", equipmentSrvc.getEquipment(id));
        return TEMPLATE;
    }

    @PostMapping(value = "{id}", params = "save")
    public String savePhone(Equipment equipment, BindingResult br, Model m) {
        equipmentVldtr.validate(equipment, br);

        if (br.hasErrors()) {
            return newPhone(equipment, m);
        }

        equipment.setType(EquipmentType.PHONE);
        equipment = equipmentSrvc.saveEquipment(equipment);
        m.addAttribute("alertSuccess", msg.get("equipment.phone.action.result.updated"));




        // After saving, the page is built by calling loadPhone with the saved id. That reloads the
        // equipment from the service, while the success message stays in the model because there
        // is no redirect.
        return loadPhone(equipment.getId(), m);
    }

    @PostMapping(value = "{id}", params = "delete")
    public String deletePhone(Equipment equipment, RedirectAttributes ra, BindingResult br) {
        if (br.hasErrors()) {
            return TEMPLATE;
        }

        equipmentSrvc.deleteEquipment(equipment);
        ra.addFlashAttribute("alertSuccess", msg.get("equipment.phone.action.result.deleted"));
        return "redirect:../../equipment";
    }
}

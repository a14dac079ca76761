/*
 * Admin pages for printer equipment, built like the phone pages. The form lists the names of the
 * print services the JVM finds through a model-attribute method. Handlers create, update or delete
 * an Equipment of type PRINTER through EquipmentService after EquipmentValidator has checked it.
 * Error paths return the template directly, with no extra setup as on the phone page.
 */
package de.u2d.vos.server.web.admin.equipment;

import de.u2d.vos.server.business.equipment.Equipment;
import de.u2d.vos.server.business.equipment.EquipmentService;
import de.u2d.vos.server.business.equipment.EquipmentType;
import de.u2d.vos.server.infrastructure.MessageResolver;

import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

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
@RequestMapping({"/admin/a/equipment/printer"})
public class PrinterPage {


    private static final String TEMPLATE = "equipment/printer";

    @Autowired
    MessageResolver msg;

    @Autowired
    EquipmentService equipmentSrvc;

    @Autowired
    EquipmentValidator equipmentVldtr;


    @ModelAttribute("allPrinter")
    private List<String> getAllPrinter() {
        // Null flavor and null attributes ask for every print service without filtering. With no
        // printers installed, the list is empty.
        PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
        List<String> printerNames = new ArrayList<>();

        for (PrintService printer : printServices) {
            printerNames.add(printer.getName());
        }

        return printerNames;
    }

    @GetMapping("new")
    public String newPrinter(@ModelAttribute Equipment equipment, Model m) {
        // A new printer is preset to REVERSE_LANDSCAPE orientation in the bound object, so the
        // blank form opens with that value.
        equipment.setPageOrientation(PageFormat.REVERSE_LANDSCAPE);

        return TEMPLATE;
    }

    @PostMapping(value = "new", params = "save")
    public String createPrinter(Equipment equipment, BindingResult br, RedirectAttributes ra) {
        equipmentVldtr.validate(equipment, br);

        if (br.hasErrors()) {
            return TEMPLATE;
        }

        // The type is fixed here, so every equipment saved through this page is stored as a
        // printer.
        equipment.setType(EquipmentType.PRINTER);
        equipment = equipmentSrvc.saveEquipment(equipment);
        ra.addFlashAttribute("alertSuccess", msg.get("equipment.printer.action.result.created"));

        // The redirect is relative to .../printer/new, so id 3 leads to
        // /admin/a/equipment/printer/3, where the flash message shows.
        return "redirect:./" + equipment.getId();
    }

    @GetMapping("{id}")
    public String loadPrinter(@PathVariable int id, Model m) {
        m.addAttribute("equipment", equipmentSrvc.getEquipment(id));

        return TEMPLATE;
    }

    @PostMapping(value = "{id}", params = "save")
    public String savePrinter(Equipment equipment, BindingResult br, Model m) {
        equipmentVldtr.validate(equipment, br);

        if (br.hasErrors()) {
            return TEMPLATE;
        }

        equipment.setType(EquipmentType.PRINTER);
        equipment = equipmentSrvc.saveEquipment(equipment);
        m.addAttribute("alertSuccess", msg.get("equipment.printer.action.result.updated"));

        // Re-renders through loadPrinter, which replaces the equipment in the model with the
        // stored copy for the saved id. The success message stays in the model.
        return loadPrinter(equipment.getId(), m);
    }

    @PostMapping(value = "{id}", params = "delete")
    public String deletePrinter(Equipment equipment, BindingResult br, RedirectAttributes ra) {
        if (br.hasErrors()) {
            return TEMPLATE;
        }

        // Deletes the posted Equipment, then redirects two levels up from printer/{id} to the
        // equipment list.
        equipmentSrvc.deleteEquipment(equipment);
        ra.addFlashAttribute("alertSuccess", msg.get("equipment.printer.action.result.deleted"));
        return "redirect:../../equipment";
    }
}

/*
 * Read-only admin page that shows all equipment in one list. The list is sorted in place with
 * EquipmentSort before it is handed to the equipment/list template.
 */
package de.u2d.vos.server.web.admin.equipment;

import de.u2d.vos.server.business.equipment.Equipment;
import de.u2d.vos.server.business.equipment.EquipmentService;
import de.u2d.vos.server.business.equipment.EquipmentSort;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping({"/admin/a/equipment"})
public class EquipmentPage {


    private static final String TEMPLATE_LIST = "equipment/list";

    @Autowired
    EquipmentService equipmentSrvc;


    @GetMapping
    public String listEquipment(Model m) {
        List<Equipment> all = equipmentSrvc.getAllEquipment();
        // The sort changes the list the service returned, so that list must be modifiable.
        all.sort(new EquipmentSort());
        m.addAttribute("allEquipment", all);
        return TEMPLATE_LIST;
    }
}

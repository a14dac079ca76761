/*
 * Checks that posting the admin event form with the read button imports an event's configuration
 * from the event server, and that a second read of the saved event restores field data changed
 * locally. The read helper posts the form as admin and expects a success flash. The path is either
 * "new" with an empty event id, or the saved event's id. The test then inspects the stored event,
 * its option tokens and its fields through the services and the repository.
 */
package de.u2d.vos.server.web.admin.event;

import static de.u2d.vos.server.AdminEvent.ADMIN;
import static de.u2d.vos.server.AdminEvent.id;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;

import de.u2d.vos.server.DeskLogin;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.event.EventService;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldRepo;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.field.FieldType;
import de.u2d.vos.server.business.system.SystemService;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

@SpringBootTest
@AutoConfigureMockMvc
class EventReadTest {

    @Autowired MockMvc mvc;
    @Autowired SystemService systemSrvc;
    @Autowired EventService eventSrvc;
    @Autowired FieldService fieldSrvc;
    @Autowired FieldRepo fieldRp;

    @Test
    void readStoresTheConfigurationAndReadingAgainUpdatesIt() throws Exception {
        // The system is created through DeskLogin so that it matches the user and password the
        // read sends.
        int systemId = DeskLogin.system(systemSrvc, "read-system").getId();
        // The first read goes to "new". AdminEvent.id takes the new event's id from the result so
        // that the stored event can be loaded.
        Event event = eventSrvc.getEvent(Integer.parseInt(id(read("new", systemId))));
        assertEquals("Fachkongress 2025", event.getName());
        // Option labels per field token, in English, keyed by option value; only the status and
        // workshops fields are checked.
        Map<String, Map<String, String>> options = fieldSrvc.getFieldTokenMap(event, "en");
        assertEquals(Map.of("1", "registered", "2", "accredited", "3", "cancelled"), options.get("status"));
        assertEquals(Map.of("1005", "Workshop A", "1006", "Workshop B"), options.get("workshops"));

        // The field with external id 106 is switched to TEXT and saved, so the second read has a
        // local change to overwrite.
        Field ticket = fieldRp.getByVentariIdAndGroupEvent(106, event);
        assertEquals(FieldType.RADIO, ticket.getType());
        ticket.setType(FieldType.TEXT);
        fieldRp.save(ticket);
        // This time the read posts to the event's own id. Afterwards the type is RADIO again, and
        // the count of 14 shows that the existing fields were updated rather than added a second
        // time.
        read(String.valueOf(event.getId()), systemId);
        assertEquals(FieldType.RADIO, fieldRp.getByVentariIdAndGroupEvent(106, event).getType());
        // 11 fields of the stand-in and the special fields status, id and barcode, none twice
        assertEquals(14, fieldSrvc.getFieldsToEvent(event).size());
    }

    private ResultActions read(String path, int systemId) throws Exception {
        // For "new" the event.id parameter is sent empty; otherwise the path is the id itself. The
        // external event id is always 12.
        return mvc.perform(post("/admin/e/event/" + path)
                .with(ADMIN)
                .param("event.id", path.equals("new") ? "" : path).param("event.system", String.valueOf(systemId))
                .param("event.ventariId", "12").param("ventariUser", DeskLogin.USER)
                .param("ventariPassword", DeskLogin.PASSWORD).param("read", "read"))
                .andExpect(flash().attributeExists("alertSuccess"));
    }
}

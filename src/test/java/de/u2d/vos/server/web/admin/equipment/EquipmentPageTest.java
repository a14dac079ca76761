/*
 * Runs the equipment admin pages for printers and phones through MockMvc. For each type two
 * devices are created, one is renamed and the other deleted, and at the end the equipment list is
 * checked. Names carry a unique prefix, so the list checks cannot match devices from other runs.
 */
package de.u2d.vos.server.web.admin.equipment;

import static de.u2d.vos.server.AdminEvent.ADMIN;
import static de.u2d.vos.server.AdminEvent.id;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("modules")
class EquipmentPageTest {

    @Autowired
    MockMvc mvc;

    String name = "i3-" + UUID.randomUUID();

    MockHttpServletRequestBuilder form(String path, String name) {
        // Each form posts the same device settings: system name "device", page orientation 1 and
        // module NONE; only path and name vary.
        return post("/admin/a/equipment/" + path).with(ADMIN).param("name", name).param("systemName", "device")
                .param("pageOrientation", "1").param("module", "NONE");
    }

    String create(String type, String name) throws Exception {
        // A successful create shows the flash attribute alertSuccess; AdminEvent.id takes the new
        // id from that result.
        return id(mvc.perform(form(type + "/new", name).param("save", ""))
                .andExpect(flash().attributeExists("alertSuccess")));
    }

    @Test
    void printersAndPhonesAreCreatedEditedAndDeleted() throws Exception {
        for (String type : new String[] {"printer", "phone"}) {
            String a = create(type, name + type + "a");
            String b = create(type, name + type + "b");
            // Editing reports success as a model attribute, not as the flash attribute that create
            // and delete use.
            mvc.perform(form(type + "/" + b, name + type + "b2").param("id", b).param("save", ""))
                    .andExpect(model().attributeExists("alertSuccess"));
            mvc.perform(form(type + "/" + a, name + type + "a").param("id", a).param("delete", ""))
                    .andExpect(flash().attributeExists("alertSuccess"));
        }
        // The list marks the equipment link active and shows both renamed devices; "printera" and
        // "phonea" must be absent, and "printerb2" contains neither.
        mvc.perform(get("/admin/a/equipment").with(ADMIN))
                .andExpect(content().string(containsString("href=\"/admin/a/equipment\" class=\"active\"")))
                .andExpect(content().string(containsString(">" + name + "printerb2<")))
                .andExpect(content().string(containsString(">" + name + "phoneb2<")))
                .andExpect(content().string(not(containsString(name + "printera"))))
                .andExpect(content().string(not(containsString(name + "phonea"))));
    }
}

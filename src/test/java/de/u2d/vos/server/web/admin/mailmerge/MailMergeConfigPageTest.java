/*
 * Walks the admin mail-merge configuration form for one event: it lists the mail merges on offer,
 * adds two to the form, removes one again, then saves the remaining one with a printer. PrintSetup
 * supplies the event, a configuration with at least two mail-merge assignments, and a printer,
 * under the "modules" profile. Each intermediate post re-sends the name and the assignments it
 * wants kept, and the result is read back from the rendered page. At the end the stored
 * configuration and the list page are checked.
 */
package de.u2d.vos.server.web.admin.mailmerge;

import static de.u2d.vos.server.AdminEvent.admin;
import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;

import de.u2d.vos.server.PrintSetup;
import de.u2d.vos.server.business.mailmerge.MailMergeAssignment;
import de.u2d.vos.server.business.mailmerge.MailMergeConfig;
import de.u2d.vos.server.business.mailmerge.MailMergeService;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("modules")
class MailMergeConfigPageTest {

    @Autowired MockMvc mvc;
    @Autowired ApplicationContext ctx;
    @Autowired MailMergeService mailMergeSrvc;

    @Test
    void mailMergesOfTheEventServerAreChosenAndAssignedToAPrinter() throws Exception {
        PrintSetup setup = new PrintSetup(ctx, "mm-" + UUID.randomUUID(), PrintSetup.QUEUE);
        String name = setup.event.getName();
        List<MailMergeAssignment> merges = setup.config.getMailMergeConfig().getAssignments();
        // The ids of the first two mail merges, turned into strings for use as form parameters.
        String first = "" + merges.get(0).getMailMerge().getId(), second = "" + merges.get(1).getMailMerge().getId();

        // The new form lists the mail merges by name.
        mvc.perform(admin(get("/admin/ec/mailmerge/new"), setup.event))
                .andExpect(content().string(allOf(containsString("Teilnahmebestaetigung"), containsString("Namensschild"))));
        // With both ids selected and assumeMailMerge sent, the page holds a second assignment row
        // carrying the second id.
        mvc.perform(admin(post("/admin/ec/mailmerge/new"), setup.event).param("name", name)
                .param("selectedMailMerge", first, second).param("assumeMailMerge", "1"))
                .andExpect(content().string(containsString("name=\"assignments[1].mailMerge.id\" value=\"" + second)));
        // removeMailMerge with the second id leaves only the row at index 0, so no assignments[1]
        // field is rendered.
        mvc.perform(admin(post("/admin/ec/mailmerge/new"), setup.event).param("name", name)
                .param("assignments[0].mailMerge.id", first).param("assignments[1].mailMerge.id", second)
                .param("removeMailMerge", second))
                .andExpect(content().string(not(containsString("assignments[1]"))));
        // Saving one assignment together with the printer's id must end in a success flash.
        mvc.perform(admin(post("/admin/ec/mailmerge/new"), setup.event).param("name", name)
                .param("assignments[0].mailMerge.id", first).param("assignments[0].printer", "" + setup.printer.getId())
                .param("save", "save"))
                .andExpect(flash().attributeExists("alertSuccess"));

        // The event can have more than one configuration; the setup's own configuration has at
        // least two assignments. The one with exactly one assignment is therefore the one saved
        // here, and get() fails the test if none exists.
        MailMergeConfig saved = mailMergeSrvc.getMailMergeConfigsToEvent(setup.event.getId()).stream()
                .filter(c -> c.getAssignments().size() == 1).findAny().get();
        // The printer chosen in the form is stored on the single assignment.
        assertEquals(setup.printer, saved.getAssignments().get(0).getPrinter());
        // The list page links the new configuration under its name.
        mvc.perform(admin(get("/admin/ec/mailmerge"), setup.event)).andExpect(content().string(containsString(">" + name + "</a>")));
    }
}

/*
 * Drives the card print config form under /admin/ec/cardprint for a fresh PrintSetup (event,
 * printer and card template) with a random name, so each run works on its own event. Assume
 * buttons add the template and the notes field to the re-rendered form, remove drops the field
 * again, and save stores the config with its printer assignment. The saved config is then found
 * through the service and its page and list are checked. A save without a name must fail
 * validation.
 */
package de.u2d.vos.server.web.admin.cardprint;

import static de.u2d.vos.server.AdminEvent.admin;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;

import de.u2d.vos.server.PrintSetup;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.print.CardPrintConfig;
import de.u2d.vos.server.business.print.CardPrintConfigService;

import java.util.UUID;
import java.util.function.Function;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("modules")
class CardPrintPageTest {

    @Autowired MockMvc mvc;
    @Autowired ApplicationContext ctx;
    @Autowired FieldService fieldSrvc;
    @Autowired CardPrintConfigService cardPrintConfigSrvc;

    @Test
    void templateIsAssignedToAPrinterAndImpactFieldsAreAssumedAndRemoved() throws Exception {
        PrintSetup setup = new PrintSetup(ctx, "cp-" + UUID.randomUUID(), PrintSetup.QUEUE);
        String name = setup.event.getName();
        String template = "" + setup.template.getId();
        // The notes field is found by token among the event's fields; get() fails the test if the
        // event has none.
        String field = "" + fieldSrvc.getFieldsToEvent(setup.event).stream()
                .filter(f -> f.getToken().equals("notes")).findAny().get().getId();
        // Builds the full form with one assignment and one impact field. The pressed button's
        // parameter carries the field id for removeImpactField and 1 for any other button.
        Function<String, MockHttpServletRequestBuilder> form = button -> admin(post("/admin/ec/cardprint/new"), setup.event)
                .param("name", name).param("assignments[0].cardTemplate.id", template)
                .param("assignments[0].printer", "" + setup.printer.getId())
                .param("impact.fields[0].id.field.id", field).param("impact.fields[0].valueType", "VALUE")
                .param(button, button.equals("removeImpactField") ? field : "1");

        mvc.perform(admin(post("/admin/ec/cardprint/new"), setup.event).param("name", name).param("selectedCardTemplate", template)
                .param("assumeCardTemplate", "1"))
                .andExpect(content().string(containsString("name=\"assignments[0].cardTemplate.id\" value=\"" + template)));
        mvc.perform(admin(post("/admin/ec/cardprint/new"), setup.event).param("name", name).param("impact.id", "").param("selectedImpactField", field)
                .param("assumeImpactField", "1"))
                .andExpect(content().string(containsString("name=\"impact.fields[0].id.field.id\" value=\"" + field)));
        // After removal, no impact.fields[0] input may remain in the re-rendered form.
        mvc.perform(form.apply("removeImpactField")).andExpect(content().string(not(containsString("impact.fields[0]"))));
        mvc.perform(form.apply("save")).andExpect(flash().attributeExists("alertSuccess"));

        // Only a config with an impact is taken, which excludes the one PrintSetup saved, since
        // that one sets none.
        CardPrintConfig saved = cardPrintConfigSrvc.getCardPrintConfigsToEvent(setup.event.getId()).stream()
                .filter(c -> c.getImpact() != null).findAny().get();
        // The stored assignment must point at the printer that the form named by id.
        assertEquals(setup.printer, saved.getAssignments().get(0).getPrinter());
        mvc.perform(admin(get("/admin/ec/cardprint/" + saved.getId()), setup.event))
                .andExpect(content().string(containsString("name=\"impact.fields[0].id.field.id\" value=\"" + field)));
        mvc.perform(admin(get("/admin/ec/cardprint"), setup.event)).andExpect(content().string(containsString(">" + name + "</a>")));
        // A save with an empty name must re-render with the validation message.
        mvc.perform(admin(post("/admin/ec/cardprint/new"), setup.event).param("name", "").param("save", "save"))
                .andExpect(content().string(containsString("Please enter a name.")));
    }
}

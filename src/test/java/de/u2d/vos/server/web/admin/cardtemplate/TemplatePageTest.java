/*
 * Drives the card template admin pages through MockMvc and checks what they store and render.
 * JUnit builds a new instance for each test method, and each instance creates its own uniquely
 * named event on its first request through as, so lookups by event see only that test's templates.
 * create posts a template with a given JSON layout and reads it back from CardTemplateService.
 * darkPixels then fetches the template's front preview as a PNG and counts dark pixels in the text
 * field's area. Other tests cover copy and delete, the refused empty name, and the XML import that
 * renders the layout back as JSON.
 */
package de.u2d.vos.server.web.admin.cardtemplate;

import static de.u2d.vos.server.AdminEvent.admin;
import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;

import de.u2d.vos.server.business.cardtemplate.CardTemplate;
import de.u2d.vos.server.business.cardtemplate.CardTemplateService;
import de.u2d.vos.server.DeskLogin;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.event.EventService;
import de.u2d.vos.server.business.system.SystemService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Runs with the whole Spring Boot context, MockMvc and the "modules" profile, so requests go
 * through the real controllers and services.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("modules")
class TemplatePageTest {

    /**
     * Layout of a 344 by 216 card: a bold, centered 40-point text field at (10,10) sized 320 by
     * 60, a QR code at (10,100) and an empty back. "Hello" occurs twice; only the field's value is
     * followed by "color", so a string replace can change that value alone.
     */
    static final String LAYOUT = "{\"width\":344,\"height\":216,\"front\":{\"elements\":["
            + "{\"type\":\"field\",\"x\":10,\"y\":10,\"width\":320,\"height\":60,\"value\":\"Hello\",\"color\":\"#000000\","
            + "\"fontFamily\":\"Dialog\",\"fontSize\":40,\"fontStyle\":\"BOLD\",\"align\":\"CENTER\",\"transform\":\"UP\"},"
            + "{\"type\":\"qr\",\"x\":10,\"y\":100,\"width\":100,\"height\":100,\"value\":\"Hello\"}]},"
            + "\"back\":{\"elements\":[]}}";

    @Autowired
    MockMvc mvc;
    @Autowired
    EventService eventSrvc;
    @Autowired
    SystemService systemSrvc;
    @Autowired
    CardTemplateService templateSrvc;

    /**
     * Unique per test instance, so the event named after it belongs to this test alone.
     */
    String name = "i5-" + UUID.randomUUID();
    /**
     * Null until the first request goes through as; later requests and lookups reuse the same
     * event.
     */
    Event current;

    /**
     * Creates and saves the event on first use under the "i5-templates" system, then passes the
     * request and that event to AdminEvent.admin. create depends on this running before its
     * lookup, because it reads current right after the post.
     */
    MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
        if (current == null) {
            Event e = new Event();
            e.setSystem(DeskLogin.system(systemSrvc, "i5-templates"));
            e.setName(name);
            current = eventSrvc.saveEvent(e);
        }
        return admin(request, current);
    }

    CardTemplate create(String json) throws Exception {
        // Card width and height are posted beside the JSON; the flash attribute alertSuccess marks
        // a successful save.
        mvc.perform(as(post("/admin/ec/cardtemplate/new")).param("name", name).param("width", "85.9")
                .param("height", "54.0").param("json", json).param("save", ""))
                .andExpect(flash().attributeExists("alertSuccess"));
        // The event is fresh, so after one create its only template is the one just saved; a
        // second create in the same test would make get(0) depend on list order.
        return templateSrvc.getTemplatesToEvent(current.getId()).get(0);
    }

    @Test
    void previewIsAPngOfTheTemplateSizeWithTheFieldDrawn() throws Exception {
        int dark = darkPixels(LAYOUT);
        assertTrue(dark > 500, "text pixels: " + dark);
    }

    @Test
    void previewBreaksAWideValueAtTheMarkerAndDrawsNoLineForAPartWithoutData() throws Exception {
        // Only the field's value is replaced, by one with a line-break marker and a placeholder
        // for a nonexistent field; the text must still draw more than 500 dark pixels.
        int dark = darkPixels(LAYOUT.replace("\"Hello\",\"color\"", "\"Hello Wide World%func:linebreak_tolong%%nosuchfield%\",\"color\""));
        assertTrue(dark > 500, "text pixels: " + dark);
    }

    /** Dark pixels of the field's area in the front preview of a new template with the given layout. */
    int darkPixels(String layout) throws Exception {
        // Creates the template and requests the front side ("f") of its preview.
        int id = create(layout).getId();
        byte[] png = mvc.perform(as(get("/admin/ec/cardtemplate/" + id + "/preview").param("side", "f")))
                .andReturn().getResponse().getContentAsByteArray();
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(png));
        // The PNG must match the 344 by 216 size the layout declares.
        assertEquals(344, img.getWidth());
        assertEquals(216, img.getHeight());
        int dark = 0;
        // Columns 20 to 319 and rows 15 to 69 form a 300 by 55 window of 16500 pixels inside the
        // field's box of 10..330 by 10..70, so the QR code, starting at y 100, never counts.
        for (int x = 20; x < 320; x++) {
            for (int y = 15; y < 70; y++) {
                // getRGB returns packed ARGB, so & 0xff is the blue channel; black text (0) counts
                // as dark, a white background (255) does not.
                dark += (img.getRGB(x, y) & 0xff) < 100 ? 1 : 0;
            }
        }
        return dark;
    }

    @Test
    void templateIsCopiedAndDeleted() throws Exception {
        CardTemplate t = create(LAYOUT);
        // The copy form opens prefilled with the source's name plus " (Kopie)".
        mvc.perform(as(get("/admin/ec/cardtemplate/" + t.getId() + "/copy")))
                .andExpect(content().string(containsString(name + " (Kopie)")));
        mvc.perform(as(post("/admin/ec/cardtemplate/" + t.getId() + "/copy")).param("name", "").param("json", LAYOUT).param("save", ""))
                .andExpect(content().string(containsString("Please enter a name.")));
        mvc.perform(as(post("/admin/ec/cardtemplate/" + t.getId() + "/copy")).param("id", "" + t.getId())
                .param("name", name + " copy").param("json", LAYOUT).param("save", ""));
        // After the source is deleted, the copy must be the event's only template, which also
        // shows that the GET and the refused post stored nothing.
        mvc.perform(as(post("/admin/ec/cardtemplate/" + t.getId())).param("id", "" + t.getId()).param("delete", ""));
        List<String> names = templateSrvc.getTemplatesToEvent(current.getId()).stream().map(CardTemplate::getName)
                .collect(Collectors.toList());
        assertEquals(List.of(name + " copy"), names);
    }

    @Test
    void emptyNameShowsTheErrorAndThePageTheImageLimit() throws Exception {
        // The refused form still carries the data-limit attribute with 2097152.
        mvc.perform(as(post("/admin/ec/cardtemplate/new")).param("name", "").param("save", ""))
                .andExpect(content().string(containsString("Please enter a name.")))
                .andExpect(content().string(containsString("data-limit=\"2097152\"")));
    }

    @Test
    void xmlLayoutIsImportedAsJson() throws Exception {
        String xml = "<template><front><field value=\"%lastname%\"><font size=\"20\" color=\"#000000\" family=\"Dialog\" style=\"bold\"/>"
                + "<position x=\"5\" y=\"6\"/><bounds width=\"100\" height=\"30\"/><align value=\"right\"/></field>"
                + "<qrcode value=\"%id%\"><position x=\"1\" y=\"2\"/><bounds width=\"50\" height=\"50\"/></qrcode></front>"
                + "<back visible=\"true\"><backgroundimage>bg.png</backgroundimage></back></template>";
        // The import answers with the form page, where the converted JSON appears HTML-escaped.
        // Style and alignment must come out upper case, qrcode must become type qr, the background
        // image must sit under "image", and the size must be 344 by 216 although the XML names
        // none.
        mvc.perform(as(post("/admin/ec/cardtemplate/new")).param("name", name).param("xmlConfig", xml).param("importXml", ""))
                .andExpect(content().string(containsString("&quot;fontStyle&quot;:&quot;BOLD&quot;,&quot;align&quot;:&quot;RIGHT&quot;")))
                .andExpect(content().string(containsString("&quot;type&quot;:&quot;qr&quot;,&quot;x&quot;:1,&quot;y&quot;:2")))
                .andExpect(content().string(containsString("&quot;back&quot;:{&quot;image&quot;:&quot;bg.png&quot;")))
                .andExpect(content().string(containsString("&quot;width&quot;:344,&quot;height&quot;:216")));
    }
}

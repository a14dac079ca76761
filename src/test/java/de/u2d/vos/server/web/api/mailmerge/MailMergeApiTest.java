/*
 * Prints a mail-merge document for participant 1 through the desk's endpoint on the printer set up
 * by PrintSetup, then checks the printed file. The document id comes from the first mail-merge
 * assignment of the configuration built by PrintSetup. The output is found by the time taken
 * before the request and the "Java_Printing" name. The test checks the page count and the page
 * size rather than the text.
 */
package de.u2d.vos.server.web.api.mailmerge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import de.u2d.vos.server.DeskLogin;
import de.u2d.vos.server.PrintSetup;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.apache.pdfbox.pdmodel.PDDocument;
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
class MailMergeApiTest {

    @Autowired MockMvc mvc;
    @Autowired ApplicationContext ctx;

    @Test
    void mailMergeOfTheEventServerIsPrintedOnTheAssignedPrinter() throws Exception {
        PrintSetup setup = new PrintSetup(ctx, "letter-" + UUID.randomUUID(), PrintSetup.QUEUE);
        long since = System.currentTimeMillis();
        // The response must carry no url field; the printed file checked below is the result.
        mvc.perform(post("/api/mailmerge/print").header("Authorization", DeskLogin.bearer(mvc, "print-system"))
                .param("document", "" + setup.config.getMailMergeConfig().getAssignments().get(0).getMailMerge().getId())
                .param("participant", "1").param("config", "" + setup.config.getId()))
                .andExpect(jsonPath("$.url").doesNotExist());
        // PDFBox prints the pages as graphics, so the text cannot be read back; one A4 page per participant
        List<File> out = PrintSetup.awaitOutput(since, "Java_Printing");
        // Only the first new file is read.
        try (PDDocument doc = PDDocument.load(out.get(0))) {
            assertEquals(1, doc.getNumberOfPages());
            // 842 is the A4 height in PDF points, rounded because the media box height is a float.
            assertEquals(842, Math.round(doc.getPage(0).getMediaBox().getHeight()));
        }
    }
}

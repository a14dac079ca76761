/*
 * Prints participant cards through the desk's card-print endpoint and checks both the job list and
 * the printed output. The print helper posts a job with the template and configuration prepared by
 * a PrintSetup, then waits through setup.awaitJobs for the job list. One test reads the text back
 * from the output PDFs; the other points at a queue that does not exist and expects a failed
 * entry.
 */
package de.u2d.vos.server.web.api.cardprint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import de.u2d.vos.server.DeskLogin;
import de.u2d.vos.server.PrintSetup;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.util.UUID;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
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
class CardPrintApiTest {

    @Autowired MockMvc mvc;
    @Autowired ApplicationContext ctx;

    /**
     * Returns the job list that awaitJobs collects after the print request has been accepted with
     * status 200.
     */
    JsonNode print(PrintSetup setup, int participant) throws Exception {
        String bearer = DeskLogin.bearer(mvc, "print-system");
        mvc.perform(post("/api/cardprint/print").header("Authorization", bearer)
                .param("card", "" + setup.template.getId()).param("participant", "" + participant)
                .param("config", "" + setup.config.getId()))
                .andExpect(status().isOk());
        return setup.awaitJobs(mvc, bearer);
    }

    @Test
    void cardIsPrintedWithTheParticipantsNameAndListedAsDone() throws Exception {
        // The time is taken before printing so that awaitOutput only picks up PDF files written by
        // this print.
        long since = System.currentTimeMillis();
        // A random template name keeps this run's template apart from earlier ones. The output of
        // printing participant 3 is expected to contain the name checked below.
        JsonNode batch = print(new PrintSetup(ctx, "card-" + UUID.randomUUID(), PrintSetup.QUEUE), 3);
        assertEquals("DONE", batch.at("/entries/0/status").asText());
        assertEquals(3, batch.at("/entries/0/participantId").asInt());
        StringBuilder text = new StringBuilder();
        // The text of every new "VOS_Card" file is joined, so the name may appear in any of them.
        // The assertion message prints the whole text when it is missing.
        for (File pdf : PrintSetup.awaitOutput(since, "VOS_Card")) {
            try (PDDocument doc = PDDocument.load(pdf)) {
                text.append(new PDFTextStripper().getText(doc));
            }
        }
        assertTrue(text.toString().contains("Maria Schneider"), text.toString());
    }

    @Test
    void jobOnAMissingPrinterIsListedAsFailed() throws Exception {
        // The job is still accepted with status 200; the failure only shows in the job's entry.
        JsonNode batch = print(new PrintSetup(ctx, "gone-" + UUID.randomUUID(), "no-such-queue"), 2);
        assertEquals("FAILED", batch.at("/entries/0/status").asText());
    }
}

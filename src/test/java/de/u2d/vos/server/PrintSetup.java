package de.u2d.vos.server;

import static org.junit.jupiter.api.Assertions.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import de.u2d.vos.server.business.cardtemplate.CardTemplate;
import de.u2d.vos.server.business.cardtemplate.CardTemplateService;
import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.business.configuration.ConfigurationService;
import de.u2d.vos.server.business.equipment.Equipment;
import de.u2d.vos.server.business.equipment.EquipmentService;
import de.u2d.vos.server.business.equipment.EquipmentType;
import de.u2d.vos.server.business.equipment.PrinterModule;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.mailmerge.MailMergeConfig;
import de.u2d.vos.server.business.mailmerge.MailMergeService;
import de.u2d.vos.server.business.print.CardPrintAssignment;
import de.u2d.vos.server.business.print.CardPrintConfig;
import de.u2d.vos.server.business.print.CardPrintConfigService;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.print.PageFormat;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.context.ApplicationContext;
import org.springframework.test.web.servlet.MockMvc;

/**
 * What an admin sets up before the desk prints: an event read from the Ventari stand-in, a printer
 * entry naming a CUPS queue, a card template with the participant's name, card print and mail merge
 * configs on that printer and a configuration joining them. The cups-pdf queue PDF comes from
 * .ci/run (README, "Printer"); its output lands in ~/PDF of the user running the tests.
 */
public final class PrintSetup {

    public static final String QUEUE = "PDF";
    private static final File OUTPUT = Path.of(System.getProperty("user.home"), "PDF").toFile();
    private static final String CARD = "{\"width\":340,\"height\":216,\"front\":{\"elements\":[{\"type\":\"field\",\"x\":10,"
            + "\"y\":10,\"width\":320,\"height\":40,\"value\":\"%firstname% %lastname%\",\"color\":\"#000000\","
            + "\"fontFamily\":\"Dialog\",\"fontSize\":20,\"fontStyle\":\"BOLD\",\"align\":\"LEFT\","
            + "\"verticalAlign\":\"TOP\"}]},\"back\":{\"elements\":[]}}";

    public Event event;
    public Equipment printer;
    public CardTemplate template;
    public Configuration config;

    public PrintSetup(ApplicationContext ctx, String name, String queue) {
        event = new Event();
        event.setName(name);
        event = AdminEvent.read(ctx, event, "print-system");

        printer = new Equipment();
        printer.setType(EquipmentType.PRINTER);
        printer.setName(name);
        printer.setSystemName(queue);
        printer.setPageOrientation(PageFormat.LANDSCAPE);
        printer.setModule(PrinterModule.NONE);
        printer = ctx.getBean(EquipmentService.class).saveEquipment(printer);

        template = new CardTemplate();
        template.setEvent(event);
        template.setName(name);
        template.setWidth(85);
        template.setHeight(54);
        template.setJson(CARD);
        template = ctx.getBean(CardTemplateService.class).saveTemplate(template);

        CardPrintConfig cpc = new CardPrintConfig();
        cpc.setEvent(event);
        cpc.setName(name);
        cpc.getAssignments().add(new CardPrintAssignment(template, printer));

        MailMergeService mailMergeSrvc = ctx.getBean(MailMergeService.class);
        MailMergeConfig mmc = new MailMergeConfig();
        mmc.setEvent(event);
        mmc.setName(name);
        mmc.assumeMailMerges(mailMergeSrvc.getMailMergeToEvent(event));
        mmc.getAssignments().forEach(a -> a.setPrinter(printer));

        config = new Configuration();
        config.setEvent(event);
        config.setName(name);
        config.setCardPrintConfig(ctx.getBean(CardPrintConfigService.class).saveCardPrintConfig(cpc));
        config.setMailMergeConfig(mailMergeSrvc.saveMailMergeConfig(mmc));
        config = ctx.getBean(ConfigurationService.class).saveConfiguration(config);
    }

    /** The job list's batch of this configuration once none of its jobs is open (at most 60 s). */
    public JsonNode awaitJobs(MockMvc mvc, String bearer) throws Exception {
        for (int i = 0; i < 120; i++) {
            String body = mvc.perform(get("/api/cardprint/jobs").header("Authorization", bearer))
                    .andReturn().getResponse().getContentAsString();
            for (JsonNode batch : new ObjectMapper().readTree(body)) {
                if (batch.get("config").asText().equals(config.getName()) && !batch.toString().contains("\"OPEN\"")) {
                    return batch;
                }
            }
            Thread.sleep(500);
        }
        return fail("print jobs of " + config.getName() + " still open");
    }

    /**
     * The PDFs that cups-pdf wrote after the given time, named after the print job (Java's job name
     * with blanks as "_"); waits at most 30 s for the first.
     */
    public static List<File> awaitOutput(long since, String job) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            File[] files = OUTPUT.listFiles((dir, n) -> n.startsWith(job) && new File(dir, n).lastModified() >= since);
            if (files != null && files.length > 0) {
                Thread.sleep(500); // the file may still be written
                return Arrays.stream(files).collect(Collectors.toList());
            }
            Thread.sleep(500);
        }
        return fail("no PDF in " + OUTPUT);
    }
}

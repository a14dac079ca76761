/*
 * Runs the desk's business-card scan endpoint against a full Spring context: each call to scan
 * first builds a reader configuration and a creation through the admin pages, then posts the scan
 * as the desk. The card-reader device is fed through CardScan.putCard. For the image path, a
 * BcsComponent or a CardScanComponent is swapped into the shared BcrApi bean and restored in a
 * finally block, so later tests see the original components. The tests check the read values, the
 * BCR log count and the error text returned with status 400.
 */
package de.u2d.vos.server.web.api.bcr;

import static de.u2d.vos.server.AdminEvent.admin;
import static org.hamcrest.Matchers.contains;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import de.u2d.cardscan.CardScan;
import de.u2d.vos.server.AdminEvent;
import de.u2d.vos.server.DeskLogin;
import de.u2d.vos.server.Stubs;
import de.u2d.vos.server.bcr.RecognitionError;
import de.u2d.vos.server.bcr.RecognitionException;
import de.u2d.vos.server.bcr.bcs.BcsComponent;
import de.u2d.vos.server.bcr.cardscan.CardScanComponent;
import de.u2d.vos.server.bcr.cardscan.CardScanScanner;
import de.u2d.vos.server.business.bcr.BCRLogService;
import de.u2d.vos.server.business.event.EventService;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.system.SystemService;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("modules")
class BcrApiTest {

    /**
     * Data-URL image sent as the request body; the tests pass it to scan whenever the recognition
     * must work from an image rather than from the device.
     */
    private static final String IMAGE = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGP4DwABAQEAWk1v8QAAAABJRU5ErkJggg==";

    @Autowired
    MockMvc mvc;
    @Autowired
    SystemService systemSrvc;
    @Autowired
    FieldService fieldSrvc;
    @Autowired
    EventService eventSrvc;
    @Autowired
    BcrApi bcrApi;
    @Autowired
    BCRLogService bcrLogSrvc;

    /**
     * A reader configuration of the tool for first and last name, a creation that uses it, and the
     * desk's scan for that creation, with the image or (without one) from the device.
     */
    private ResultActions scan(String tool, String image) throws Exception {
        // Every call opens a fresh admin session for the "i9-bcr" system and creates new records,
        // so the tests do not depend on each other's data.
        MockHttpSession session = AdminEvent.session(mvc, systemSrvc, "i9-bcr");
        String first = AdminEvent.field(fieldSrvc, eventSrvc, session, "firstname");
        String last = AdminEvent.field(fieldSrvc, eventSrvc, session, "lastname");
        // The reader configuration maps each event field id to the name the card scanner reports
        // ("firstname", "lastname"). The tool parameter picks the engine, for example "CS" or
        // "BCS".
        String bcr = AdminEvent.id(mvc.perform(admin(post("/admin/ec/bcr/new"), session)
                .param("name", tool).param("tool", tool).param("save", "save")
                .param("fields[0].id.field.id", first).param("fields[0].cardScanField", "firstname")
                .param("fields[1].id.field.id", last).param("fields[1].cardScanField", "lastname")));
        // The creation points at the reader configuration through bcrConfig; the desk only reaches
        // the reader through a configuration that contains this creation.
        String creation = AdminEvent.id(mvc.perform(admin(post("/admin/ec/creation/new"), session)
                .param("name", "Visitor").param("bcrConfig", bcr).param("save", "save")
                .param("fields[0].id.field.id", first).param("fields[1].id.field.id", last)));
        // The desk authenticates with its own bearer token rather than the admin session; config
        // is the id of a configuration built around the creation.
        MockHttpServletRequestBuilder scan = post("/api/bcr/scan").header("Authorization", DeskLogin.bearer(mvc, "i9-bcr"))
                .param("config", AdminEvent.configuration(mvc, session, "creation", creation)).param("source", "c");
        // With no image the request has no body, so the values come from the card placed with
        // CardScan.putCard. Otherwise the data URL is sent as plain text.
        return mvc.perform(image == null ? scan : scan.contentType(MediaType.TEXT_PLAIN).content(image));
    }

    @Test
    void theDeskReadsACardInTheScannerAndAnImageThroughTheScanService() throws Exception {
        // Places the card that the scanner device reports on its next read.
        CardScan.putCard(Map.of("firstname", "Erika", "lastname", "Muster"));
        // getOrDefault covers the case where no "CS" recognition has been logged yet in this
        // context. The count is taken before the scan so the check below allows for entries left
        // by other tests.
        long logged = bcrLogSrvc.countRecognitionsByType().getOrDefault("CS", 0L);
        scan("CS", null).andExpect(status().isOk()).andExpect(jsonPath("$.fields[*].value", contains("Erika", "Muster")));
        // each recognition is written to the BCR log
        assertEquals(logged + 1, bcrLogSrvc.countRecognitionsByType().get("CS"));

        // BcsComponent loads only with bcr.bcs.url and api-key set; here it is made by hand for the stand-in.
        BcsComponent bcs = new BcsComponent();
        // The stub answers with the JSON in bcs-result.json, which holds the names expected below,
        // and it is reached through the returned URL.
        String url = Stubs.start("bcs", "bcs-stand-in-key", "src/test/resources/de/u2d/vos/server/web/api/bcr/bcs-result.json");
        // The last character of the returned URL is dropped before it is stored as bcsUrl.
        ReflectionTestUtils.setField(bcs, "bcsUrl", url.substring(0, url.length() - 1));
        ReflectionTestUtils.setField(bcs, "apiKey", "bcs-stand-in-key");
        ReflectionTestUtils.setField(bcs, "languages", "de,en");
        // The previous Optional is kept so the finally block can put it back; bcrApi is the
        // context's shared bean.
        Optional<BcsComponent> none = bcrApi.bcsComponent;
        bcrApi.bcsComponent = Optional.of(bcs);
        try {
            scan("BCS", IMAGE).andExpect(status().isOk()).andExpect(jsonPath("$.fields[*].value", contains("Max", "Scanner")));
        } finally {
            bcrApi.bcsComponent = none;
        }
    }

    @Test
    void aFailedImageScanIsReportedAndNotAnsweredWithTheLastCard() throws Exception {
        CardScan.putCard(Map.of("firstname", "Erika", "lastname", "Muster"));
        // A successful image scan first, so the reader has a last card that a later failure could
        // wrongly be answered with.
        scan("CS", IMAGE).andExpect(status().isOk()).andExpect(jsonPath("$.fields[*].value", contains("Erika", "Muster")));
        // no image in the data
        scan("CS", "data:image/png;base64,aGVsbG8=").andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.text").value("The business card could not be scanned."));
        // the temporary image cannot be written
        CardScanScanner scanner = bcrApi.cardScan.getScanner();
        // The current temporary image path is saved and restored in the finally block, because the
        // scanner belongs to the shared bean.
        Object path = ReflectionTestUtils.getField(scanner, "tmpImagePath");
        scanner.pathTemporaryImage("pom.xml");
        try {
            scan("CS", IMAGE).andExpect(status().isBadRequest())
                    .andExpect(jsonPath("$.text").value("The business card could not be scanned."));
        } finally {
            scanner.pathTemporaryImage((String) path);
        }
    }

    @Test
    void anEngineThatDoesNotStartIsTriedByOneTimerAndReported() throws Exception {
        AtomicInteger inits = new AtomicInteger();
        // The scanner's init always fails and counts its calls, so the test can see how often
        // startup is tried.
        CardScanComponent failing = new CardScanComponent() {
            @Override
            protected CardScanScanner createScanner() {
                return new CardScanScanner() {
                    @Override
                    public void init() throws RecognitionException {
                        inits.incrementAndGet();
                        throw new RecognitionException(RecognitionError.INIT_FAILED);
                    }
                };
            }
        };
        // The component is not managed by Spring here, so its initComponent is called by hand.
        ReflectionTestUtils.invokeMethod(failing, "initComponent");
        CardScanComponent cardScan = bcrApi.cardScan;
        bcrApi.cardScan = failing;
        try {
            // Both requests fail with the library error, while inits stays at 1. So the second
            // request does not start the engine again; only the one start attempt is made.
            for (int i = 0; i < 2; i++) {
                scan("CS", IMAGE).andExpect(status().isBadRequest())
                        .andExpect(jsonPath("$.text").value("The business card reader library could not be used."));
            }
            assertEquals(1, inits.get());
        } finally {
            bcrApi.cardScan = cardScan;
            // Shuts the hand-made component down so that what initComponent started does not
            // outlive the test.
            ReflectionTestUtils.invokeMethod(failing, "shutdownComponent");
        }
    }

    @Test
    void withoutACardTheScannerSaysSo() throws Exception {
        // A null card leaves the reader empty, which the endpoint reports with status 400 and its
        // own message.
        CardScan.putCard(null);
        scan("CS", null).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.text").value("There is no card in the business card reader."));
    }
}

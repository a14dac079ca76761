package de.u2d.vos.server.web.api.download;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import de.u2d.vos.server.DeskLogin;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.event.EventService;
import de.u2d.vos.server.business.system.SystemService;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.security.jwt.JwtHelper;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class DownloadApiTest {

    @Autowired MockMvc mvc;
    @Autowired SystemService systemSrvc;
    @Autowired EventService eventSrvc;
    @Autowired DownloadTokenProvider downloadTokenPrvdr;

    @Test
    void mailMergeDownloadAsksVentariWithTheDeskUsersToken() throws Exception {
        Event event = new Event();
        event.setSystem(DeskLogin.system(systemSrvc, "download-system"));
        event.setVentariId(12);
        event.setName("download-test");
        event = eventSrvc.saveEvent(event);
        String bearer = DeskLogin.bearer(mvc, "download-system");
        String vti = new ObjectMapper().readTree(JwtHelper.decode(bearer.substring(7)).getClaims()).get("vti").asText();

        String url = downloadTokenPrvdr.createMailMergeDownloadUrl("/", vti, event.getId(), "badge", 2, new Integer[] {2}, 1);
        mvc.perform(get(URI.create(url)))
                .andExpect(status().isOk())
                .andExpect(content().contentType("application/pdf"))
                .andExpect(content().string(Matchers.startsWith("%PDF")));
    }
}

/*
 * Checks the admin BCR log search. Entries are saved straight through the repository, the search
 * form is posted as admin, and the model is inspected. A search from and to the same day must
 * return only that day's entry and count it once for its type.
 */
package de.u2d.vos.server.web.admin;

import static de.u2d.vos.server.AdminEvent.ADMIN;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasEntry;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import de.u2d.vos.server.business.bcr.BCRLog;

import java.sql.Timestamp;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.repository.CrudRepository;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class BCRLogPageTest {

    @Autowired
    MockMvc mvc;

    @Autowired
    CrudRepository<BCRLog, String> bcrLogRp;

    /**
     * Saves one entry; the date must be in the form Timestamp.valueOf accepts, yyyy-mm-dd
     * hh:mm:ss.
     */
    void log(String id, String type, String date) {
        BCRLog l = new BCRLog();
        l.setId(id);
        l.setType(type);
        l.setDate(Timestamp.valueOf(date));
        bcrLogRp.save(l);
    }

    @Test
    void overviewFiltersByTypeAndWholeDays() throws Exception {
        // the log is written from outside; a type of its own keeps other entries out
        String type = "i3-" + UUID.randomUUID();
        // The entries fall on the day before, late on the day itself and one second into the next
        // day. With dateFrom and dateTo both 2031-03-02, only entry 2 may match, so the dateTo day
        // counts up to its end and no further.
        log(type + "1", type, "2031-03-01 10:00:00");
        log(type + "2", type, "2031-03-02 23:30:00");
        log(type + "3", type, "2031-03-03 00:00:01");

        mvc.perform(post("/admin/bcrlog").with(ADMIN)
                .param("type", type).param("dateFrom", "2031-03-02").param("dateTo", "2031-03-02"))
                .andExpect(model().attribute("result", contains(hasProperty("id", is(type + "2")))))
                .andExpect(model().attribute("countMap", hasEntry(type, 1L)));
    }
}

/*
 * Checks end to end that a rule tied to an event takes effect when a desk loads a participant. The
 * rule is persisted through RuleService and attached to the setup's configuration, and that
 * configuration is saved before any request is made. A desk bearer token then drives the
 * participant API with that configuration's id. The first card template must come back marked as
 * default, and the print job the rule starts must finish.
 */
package de.u2d.vos.server.web.api.rule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import de.u2d.vos.server.DeskLogin;
import de.u2d.vos.server.PrintSetup;
import de.u2d.vos.server.business.configuration.ConfigurationService;
import de.u2d.vos.server.business.rule.Rule;
import de.u2d.vos.server.business.rule.RuleService;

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
class RuleApiListenerTest {

    @Autowired MockMvc mvc;
    @Autowired ApplicationContext ctx;
    @Autowired RuleService ruleSrvc;
    @Autowired ConfigurationService configSrvc;

    @Test
    void ruleOnLoadingMarksTheCardAsDefaultAndPrintsIt() throws Exception {
        // The random UUID suffix gives each run its own setup name.
        PrintSetup setup = new PrintSetup(ctx, "rule-" + UUID.randomUUID(), PrintSetup.QUEUE);
        Rule rule = new Rule();
        rule.setEvent(setup.event);
        rule.setName(setup.event.getName());
        rule.getExecution().add(1);
        rule.setCardTemplate(setup.template);
        rule.setPrintImmediately(true);
        // The configuration references the instance returned by saveRule, and it only holds the
        // rule once saveConfiguration runs on the next line.
        setup.config.setRules(List.of(ruleSrvc.saveRule(rule)));
        configSrvc.saveConfiguration(setup.config);

        String bearer = DeskLogin.bearer(mvc, "print-system");
        mvc.perform(get("/api/participants/5").param("config", "" + setup.config.getId()).header("Authorization", bearer))
                .andExpect(jsonPath("$.cardTemplates[0].default").value(true));
        // awaitJobs is polled with the same bearer token. The first job entry must read DONE,
        // which ties the printImmediately flag to a finished print.
        assertEquals("DONE", setup.awaitJobs(mvc, bearer).at("/entries/0/status").asText());
    }
}

package de.u2d.vos.server.infrastructure;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.web.access.WebInvocationPrivilegeEvaluator;

@SpringBootTest
@AutoConfigureMockMvc
class SecurityConfigTest {

    @Autowired
    WebInvocationPrivilegeEvaluator privilegeEvaluator;

    @Test
    void errorPageOfAnAdminPageIsAllowed() {
        // Boot's error page filter asks with a request that has no method, e.g. after an unknown id
        assertTrue(privilegeEvaluator.isAllowed("/error", new TestingAuthenticationToken("admin", "", "ADMIN")));
    }
}

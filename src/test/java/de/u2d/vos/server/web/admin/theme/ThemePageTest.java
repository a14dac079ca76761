/*
 * Covers the admin theme pages. Themes are created, renamed, copied and deleted; assets are
 * uploaded, replaced, served and deleted. form posts a name, the navbar and container settings and
 * a style; create adds save, expects a success flash and parses the new id. The steps depend on
 * each other: theme a gets an asset before it is copied, a is then deleted, and the copy must
 * still serve that asset. The list page is checked last.
 */
package de.u2d.vos.server.web.admin.theme;

import static de.u2d.vos.server.AdminEvent.ADMIN;
import static de.u2d.vos.server.AdminEvent.id;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import de.u2d.vos.server.business.theme.Theme;
import de.u2d.vos.server.business.theme.ThemeService;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("modules")
class ThemePageTest {

    @Autowired
    MockMvc mvc;

    @Autowired
    ThemeService themeSrvc;

    /**
     * A random prefix per instance, so that the theme names are unique in this run.
     */
    String name = "i3-" + UUID.randomUUID();

    MockHttpServletRequestBuilder form(String path, String name) {
        return post("/admin/e/theme/" + path).with(ADMIN).param("name", name).param("navbarExpand", "LG")
                .param("container", "AUTO").param("style", "body{}");
    }

    int create(String path, String name) throws Exception {
        // The id is parsed to an int because later paths and ThemeService.getTheme use it as a
        // number.
        return Integer.parseInt(id(mvc.perform(form(path, name).param("save", ""))
                .andExpect(flash().attributeExists("alertSuccess"))));
    }

    @Test
    void themesAndAssetsAreCreatedEditedCopiedAndDeleted() throws Exception {
        int a = create("new", name + "a");
        int b = create("new", name + "b");
        // Renaming b re-renders the page with a success model attribute instead of redirecting.
        mvc.perform(form(b + "", name + "b2").param("id", "" + b).param("save", ""))
                .andExpect(model().attributeExists("alertSuccess"));
        // a.css is uploaded to theme a before the copy is made, so that the copy has an asset to
        // inherit.
        mvc.perform(multipart("/admin/e/theme/" + a + "/assets").file(new MockMultipartFile("uploadAsset", "a.css", "text/css", "a{}".getBytes()))
                .param("upload", "").with(ADMIN)).andExpect(flash().attributeExists("alertSuccess"));
        // a copy with an empty name is shown again as a copy
        mvc.perform(form(a + "/copy", "").param("id", "" + a).param("save", "")).andExpect(model().attribute("mode", "copy"));
        // A copy of a named with suffix "c", saved through the a/copy path; its id is kept for the
        // final asset check.
        int copy = create(a + "/copy", name + "c");
        // a is deleted only after the copy exists.
        mvc.perform(form(a + "", name + "a").param("id", "" + a).param("delete", ""))
                .andExpect(flash().attributeExists("alertSuccess"));

        // an asset uploaded again under its name is replaced, then deleted
        for (String data : new String[] {"a{}", "b{}"}) {
            // The loop uploads s.css twice, with different content. The following GET must return
            // the second content, and the asset list must hold exactly one entry.
            mvc.perform(multipart("/admin/e/theme/" + b + "/assets")
                    .file(new MockMultipartFile("uploadAsset", "s.css", "text/css", data.getBytes())).param("upload", "").with(ADMIN));
        }
        mvc.perform(get("/admin/e/theme/" + b + "/assets/s.css").with(ADMIN)).andExpect(content().string("b{}"));
        mvc.perform(get("/admin/e/theme/" + b + "/assets").with(ADMIN)).andExpect(model().attribute("assets", hasSize(1)));
        // The theme is loaded so that the asset id can be found by its name.
        Theme t = themeSrvc.getTheme(b);
        mvc.perform(post("/admin/e/theme/" + b + "/assets").with(ADMIN)
                .param("deleteAsset", "" + themeSrvc.findAssetByName(t, "s.css").getId()))
                .andExpect(flash().attributeExists("alertSuccess"));
        // After deleteAsset, no asset named s.css is left on the theme.
        assertNull(themeSrvc.findAssetByName(t, "s.css"));

        // the copy keeps the assets of the deleted original
        mvc.perform(get("/admin/e/theme/" + copy + "/assets/a.css").with(ADMIN)).andExpect(content().string("a{}"));
        // The list shows the renamed b and the copy, but not the deleted a.
        mvc.perform(get("/admin/e/theme").with(ADMIN))
                .andExpect(content().string(containsString("href=\"/admin/e/theme\" class=\"active\"")))
                .andExpect(content().string(containsString(">" + name + "b2<")))
                .andExpect(content().string(containsString(">" + name + "c<")))
                .andExpect(content().string(not(containsString(">" + name + "a<"))));
    }
}

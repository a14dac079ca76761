/*
 * Uploads two images through the admin image page, fetches one back from the gallery path, deletes
 * it, and checks the listing. upload posts a multipart file and reads the "images" list from the
 * returned model to find the id of the file just sent.
 */
package de.u2d.vos.server.web.admin.image;

import static de.u2d.vos.server.AdminEvent.ADMIN;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import de.u2d.vos.server.business.image.Image;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class GalleryPageTest {

    @Autowired
    MockMvc mvc;

    String upload(String name, byte[] data) throws Exception {
        // The model holds plain Objects, so the list needs an unchecked cast.
        @SuppressWarnings("unchecked")
        List<Image> images = (List<Image>) mvc.perform(multipart("/admin/a/image").file(new MockMultipartFile("uploadImage", name, "image/png", data))
                .param("upload", "").with(ADMIN)).andReturn().getModelAndView().getModel().get("images");
        // Ids end with "/" plus the file name; the random prefix keeps the match unique among
        // images left by other runs. get() throws when nothing matches, which fails the test.
        return images.stream().map(Image::getId).filter(id -> id.endsWith("/" + name)).findFirst().get();
    }

    @Test
    void imagesAreUploadedServedAndDeleted() throws Exception {
        // A random prefix per run, so that the file names cannot collide with earlier uploads.
        String name = "i3-" + UUID.randomUUID();
        String a = upload(name + "a.png", new byte[] {1, 2});
        String b = upload(name + "b.png", new byte[] {3, 4});

        // The gallery path serves back exactly the bytes uploaded for a.
        mvc.perform(get("/gallery/" + a).with(ADMIN)).andExpect(content().bytes(new byte[] {1, 2}));
        // After a is deleted by its id, the listing must still contain b, must not contain a, and
        // must mark the image link in the navigation as active.
        mvc.perform(post("/admin/a/image").with(ADMIN).param("delete", a));

        mvc.perform(get("/admin/a/image").with(ADMIN))
                .andExpect(content().string(containsString("href=\"/admin/a/image\" class=\"active\"")))
                .andExpect(content().string(containsString(b)))
                .andExpect(content().string(not(containsString(a))));
        // b is removed as well, so the test leaves no image behind.
        mvc.perform(post("/admin/a/image").with(ADMIN).param("delete", b));
    }
}

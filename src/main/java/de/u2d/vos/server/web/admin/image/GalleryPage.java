/*
 * Admin gallery page that lists, uploads and deletes images through ImageService and renders the
 * same template in every case. IOExceptions are not propagated; each handler turns them into an
 * error alert and still reloads the image list for the page.
 */
package de.u2d.vos.server.web.admin.image;

import de.u2d.vos.server.business.image.ImageService;
import de.u2d.vos.server.infrastructure.MessageResolver;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/admin/a/image") 
public class GalleryPage {  
    private static final String TEMPLATE = "image/gallery";
    
    @Autowired
    MessageResolver msg;
    
    @Autowired
    ImageService imageSrvc;
    
        
    /**
     * On a read failure the model gets an alert instead of the images attribute, so the template
     * is rendered without images.
     */
    public void addImagesToModel(Model m) {
        try { 
            m.addAttribute("images", imageSrvc.getImages());
        } catch (IOException e) {
            m.addAttribute("alertError", msg.get("image.error.file.read"));
        }
    }
        
    @GetMapping
    public String getImages(Model m) {
        addImagesToModel(m);
        return TEMPLATE;
    } 
    
    @PostMapping(params="upload")
    public String uploadImage(@RequestParam("uploadImage") MultipartFile image, Model m) {
        try { 
            // A missing or zero-byte upload gets a warning and returns before the list is loaded.
            // getBytes can throw here too, and that is reported as a save error.
            if (image == null || image.getBytes() == null || image.getBytes().length == 0) {
                m.addAttribute("alertWarning", msg.get("image.error.file.empty"));
                return TEMPLATE;
            }
            imageSrvc.uploadImage(image);
        } catch (IOException e) {
            m.addAttribute("alertError", msg.get("image.error.file.save"));
        } 
        addImagesToModel(m);
        return TEMPLATE;
    } 
    @PostMapping(params="delete")
    public String deleteImage(@RequestParam("delete") String imagePath, Model m) {
        try { 
            imageSrvc.deleteImage(imagePath);
        } catch (IOException e) {
            m.addAttribute("alertError", msg.get("image.error.file.delete"));
        } 
        addImagesToModel(m);
        return TEMPLATE;
    } 
}

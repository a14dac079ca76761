/*
 * Stores uploaded images on disk under the storage directory, in one new timestamp-named
 * subdirectory per upload. It lists them as relative ids and deletes a file together with its
 * directory. An image id is the path relative to the storage root with forward slashes, like
 * dir/name.png, and deleteImage takes that same form back.
 */
package de.u2d.vos.server.business.image;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class ImageService {

    public List<Image> getImages() throws IOException {
        final Path pathStorage = Paths.get(ImageSettings.STORAGE_DIR);
        // Creates the storage root if needed; depth 2 reaches the files inside each upload
        // directory and nothing deeper.
        try (Stream<Path> paths = Files.walk(Files.createDirectories(pathStorage), 2)) {
            return paths
                .filter(path -> !Files.isDirectory(path))
                .map(path -> path.toString().replace(pathStorage.toString(), "").replace("\\", "/").substring(1))
                .map(Image::new)
                .sorted(Comparator.comparing(Image::getId))
                .collect(Collectors.toList());
        }
    }

    public void uploadImage(MultipartFile file) throws IOException {
        // The trailing n appends nano-of-second to the millisecond timestamp.
        final String imageId = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmssSSS-n"));
        final String dir = ImageSettings.STORAGE_DIR + File.separator + imageId;
        final Path path = Files.createDirectories(Paths.get(dir));
        // only the plain file name is used so the upload stays inside its directory
        try (InputStream in = file.getInputStream()) {
            Files.copy(in, path.resolve(Paths.get(file.getOriginalFilename()).getFileName()));
        }
    }

    public void deleteImage(String imagePath) throws IOException {
        final String filePath = ImageSettings.STORAGE_DIR + File.separator + imagePath;
        final Path path = Paths.get(filePath);
        // refuse paths that lead outside the image storage
        final Path storage = Paths.get(ImageSettings.STORAGE_DIR).toAbsolutePath().normalize();
        if (!path.toAbsolutePath().normalize().startsWith(storage)) {
            throw new IOException("Invalid image path: " + imagePath);
        }
        // The file goes first, then its upload directory, which deleteIfExists only removes once
        // it is empty and otherwise rejects with DirectoryNotEmptyException.
        Files.deleteIfExists(path);
        Files.deleteIfExists(path.getParent());
    }
}

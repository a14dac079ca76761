/*
 * Serves the public download endpoint. It decrypts the tkn query parameter into a DownloadToken,
 * loads the event and the stored access token the token points to, and builds a Ventari REST
 * client authorised with that bearer token. A field token fetches one stored file, while a mail
 * merge token renders a PDF for a single participant, or a ZIP with one PDF per participant
 * otherwise. Each failure, including an expired token, answers 400 with an empty body; success
 * returns the bytes as an attachment with the file's name, length and media type.
 */
package de.u2d.vos.server.web.api.download;

import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.event.EventService;
import de.u2d.vos.server.business.ventaritoken.VentariTokenService;
import de.u2d.vos.server.ventari.api.VentariClient;
import de.u2d.vos.server.ventari.api.rest.VentariRestClient;
import de.u2d.vos.server.ventari.dto.File;
import de.u2d.vos.server.web.api.ApiController;
import de.u2d.vos.server.web.api.ApiMapping;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@ApiController
@RequestMapping(ApiMapping.PUBLIC_DOWNLOAD)
public class DownloadApi {

	private static final Logger LOG = LoggerFactory.getLogger(DownloadApi.class);

	@Autowired
	EventService eventSrvc;
	@Autowired
	VentariTokenService ventariTokenSrvc;
	@Autowired
	DownloadTokenProvider downloadTokenPrvdr;

	@GetMapping
	public ResponseEntity<byte[]> downloadDocument(
			@RequestParam(name = "tkn") String token) {

		if (token == null) {
			LOG.info("missing download token");
			return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
		}
		DownloadToken dt = downloadTokenPrvdr.stringToToken(token);
		// stringToToken returns null for any value that fails to decode, decrypt or parse, so an
		// altered or foreign token ends here.
		if (dt == null) {
			LOG.info("invalid download token");
			return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
		}

		// --- create ventari-client

		// get event

		Event event = eventSrvc.getEvent(dt.getEvent());
		if (event == null) {
			LOG.info("could not find event for id " + dt.getEvent());
			return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
		}

		// get ventari-token

		String accessToken = ventariTokenSrvc.getAccessToken(dt.getVti());
		if (accessToken == null) {
			LOG.info("there is no ventari token for vti " + dt.getVti());
			return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
		}

		// create ventari-client

		VentariRestClient vrc = new VentariClient.Builder()
				.forEvent(event)
				.withAuth("Bearer " + accessToken)
				.build();

		// --- create file (PDF or ZIP)

		long dtAge = System.currentTimeMillis() - dt.getCreated();

		// dtAge is in milliseconds while each VALIDITY is in seconds, hence the factor 1000: a
		// field token expires after 43,200,000 ms (12 hours), a mail merge token after 10,000 ms.
		DownloadFile dFile;
		// --- file from field
		if (dt.isField()) {

			// reject token older than VALIDITY seconds

			if (dtAge > FieldDownload.VALIDITY * 1000L) {
				LOG.info("token is expired");
				return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
			}

			// create file and return file

			FieldDownload fDownload = dt.getField();
			File ventariFile = vrc.getFile(fDownload.getParticipantId(), fDownload.getFieldId());

			dFile = new DownloadFile(ventariFile.getName(), ventariFile.getMimeType(), ventariFile.getContent());
			// --- pdf from mailmerge
		} else if (dt.isMailMerge()) {

			// reject token older than VALIDITY seconds

			if (dtAge > MailMergeDownload.VALIDITY * 1000L) {
				LOG.info("token is expired");
				return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
			}

			MailMergeDownload mmDownload = dt.getMailMerge();

			// Exactly one participant gives a plain PDF named after the mail merge; any other
			// count goes to createZIP, so an empty id array gives a ZIP with no entries.
			if (mmDownload.getParticipantIds().length == 1) {

				// create file and return file

				byte[] contentBytes = vrc.createPDF(mmDownload.getMailMergeId(), mmDownload.getParticipantIds()[0],
						mmDownload.getLanguageId());

				// create download
				dFile = new DownloadFile(mmDownload.getName() + ".pdf", "application/pdf", contentBytes);

				// --- zip from mailmerge
			} else {
				// create file and return file
				try {
					dFile = createZIP(vrc, event.getVentariId(), mmDownload);
				} catch (IOException e) {
					LOG.info("could not create zip", e);
					return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
				}
			}

		} else { // --- wrong download token?
			// Reached when the token carries neither a field part nor a mail merge part.
			return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
		}

		// The filename goes into Content-Disposition with UTF-8 encoding, so names with non-ASCII
		// characters keep their form in the browser.
		return ResponseEntity
				.ok()
				.contentLength(dFile.getContentLength())
				.header(HttpHeaders.CONTENT_DISPOSITION,
						ContentDisposition.attachment().filename(dFile.getName(), StandardCharsets.UTF_8).build().toString())
				.contentType(MediaType.parseMediaType(dFile.getMediaType()))
				.body(dFile.getData());

	}

	/**
	 * Builds the whole archive in memory, one PDF entry per participant named name_id.pdf; for
	 * name letter and ids 5 and 7 the result is letter.zip holding letter_5.pdf and letter_7.pdf.
	 */
	private DownloadFile createZIP(VentariRestClient vrc, int eventId, MailMergeDownload mmDownload) throws IOException {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bos);

		String name = mmDownload.getName();

		for (Integer pId : mmDownload.getParticipantIds()) {
			// create pdf for participant
			byte[] pdfBytes = vrc.createPDF(mmDownload.getMailMergeId(), pId, mmDownload.getLanguageId());

			ZipEntry zipEntry = new ZipEntry(name + "_" + pId + ".pdf");
			zos.putNextEntry(zipEntry);
			zos.write(pdfBytes);
			zos.closeEntry();

		}

		// Closing the zip stream writes the archive's central directory, so it must happen before
		// toByteArray or the bytes would not form a complete ZIP.
		zos.close();
		byte[] docBytes = bos.toByteArray();

		bos.close();

		return new DownloadFile(name + ".zip", "application/zip", docBytes);
	}

}

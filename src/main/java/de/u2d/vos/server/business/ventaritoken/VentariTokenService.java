/*
 * Stores Ventari tokens through VentariTokenRepo and reads them back by the id string that
 * createToken hands out. The class-level @Transactional wraps each public method in a transaction.
 * Id lookups parse the string with UUID.fromString, which throws IllegalArgumentException for a
 * malformed id, and they return null when no row matches. A scheduled job deletes every token
 * whose expiry lies in the past.
 */
package de.u2d.vos.server.business.ventaritoken;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Optional;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class VentariTokenService {

	private final static Logger LOG = LoggerFactory.getLogger(VentariTokenService.class);

	@Autowired
	VentariTokenRepo ventariTokenRp;

	public String createToken(final String username, final String systemToken, final String accessToken, final String refreshToken, final Date expiresOn) {
		VentariToken vt = new VentariToken();
		vt.setUser(username);
		vt.setSystemToken(systemToken);
		vt.setAccessToken(accessToken);
		vt.setRefreshToken(refreshToken);
		vt.setExpiresOn(expiresOn);
		vt = ventariTokenRp.save(vt);
		return vt.getId().toString();
	}

	public String getAccessToken(final String id) {
		final Optional<VentariToken> vt = ventariTokenRp.findById(UUID.fromString(id));
		return vt.isPresent() ? vt.get().getAccessToken() : null;
	}

	public String getSystemToken(final String id) {
		final Optional<VentariToken> vt = ventariTokenRp.findById(UUID.fromString(id));
		return vt.isPresent() ? vt.get().getSystemToken() : null;
	}

	public VentariToken getVentariTokenByUsername(final String name) {
		// When a user has several tokens, the one with the latest expiry wins; null if the user
		// has none.
		Optional<VentariToken> vt = ventariTokenRp.findFirstByUserOrderByExpiresOnDesc(name);
		return vt.isPresent() ? vt.get() : null;
	}

	/**
	 * Six-field Spring cron with seconds first: it fires at second 0, minute 0 of every second
	 * hour, e.g. 00:00, 02:00, 04:00.
	 */
	@Scheduled(cron = "0 0 */2 * * *")
	public void removeExpiredTokens() {
		final SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		ventariTokenRp.findByExpiresOnBefore(new Date()).forEach(vt -> {
			LOG.info("remove ventari token with id {} which expired on {}", vt.getId(), df.format(vt.getExpiresOn()));
			ventariTokenRp.delete(vt);
		});
	}

}

/*
 * Reports whether the external system behind a configuration can be reached, and caches the answer
 * for a configured interval. A missing or unknown configuration id returns a configuration error
 * without contacting the system. Otherwise a fresh cached status is returned as is. A new check
 * through the REST client records its time and maps an exception or an error status to no
 * connection, and anything else to ok.
 */
package de.u2d.vos.server.web.api.status;

import de.u2d.vos.server.business.BusinessException;
import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.business.configuration.ConfigurationService;
import de.u2d.vos.server.business.system.VentariSystem;
import de.u2d.vos.server.ventari.api.VentariClientException;
import de.u2d.vos.server.ventari.api.VentariStatus;
import de.u2d.vos.server.ventari.api.rest.VentariRestClient;
import de.u2d.vos.server.web.api.AbstractApiController;
import de.u2d.vos.server.web.api.ApiController;
import de.u2d.vos.server.web.api.ApiMapping;

import java.time.Duration;
import java.time.LocalDateTime;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@ApiController
@RequestMapping(ApiMapping.STATUS)
public class StatusApi extends AbstractApiController {

    private static final Logger LOG = LoggerFactory.getLogger(StatusApi.class);

    @Autowired
    private ConfigurationService cs;

    @Value("${ventari.status-check.interval}")
    private Duration checkInterval;

    /**
     * These two fields are shared by every request and every configuration id, so a status cached
     * for one configuration is also returned for another within the interval.
     */
    private LocalDateTime lastVentariCheck;
    private Status lastStatus;

    @PostConstruct
    private void init() {
        LOG.info("Ventari status check intervall: " + checkInterval);
    }

    @GetMapping
    public Status getVentariStatus(@RequestParam(name = "config", required = false) Integer configId) {
        if (configId == null) {
            LOG.info("status error - missing configuration id");
            return Status.configurationError();
        }
        Configuration config;
        try {
            config = cs.getConfiguration(configId);
        } catch (BusinessException e) {
            LOG.info("status error - configuration with {} does not exist", configId);
            return Status.configurationError();
        }
        // For example, with a 60 s interval and a last check at 10:00:00, a request at 10:00:45
        // yields 09:59:45, which is not after the check, so the cached status is returned. At
        // 10:01:30 it yields 10:00:30, which is after, so a new check runs. Exactly at 10:01:00
        // the cache is still used.
        if (lastStatus != null &&
            lastVentariCheck != null &&
            !LocalDateTime.now().minusSeconds(checkInterval.getSeconds()).isAfter(lastVentariCheck)) {
            // No need to check within interval
            return lastStatus;
        }

        VentariSystem system = config.getEvent().getSystem();
        VentariRestClient vc = getVentariClient(config);
        VentariStatus ventariStatus = null;
        // The time is stored before the call, so a failed check is also cached for the whole
        // interval.
        lastVentariCheck = LocalDateTime.now();
        try {
            ventariStatus = vc.checkVentari();
        } catch (VentariClientException e) {
            LOG.info("status error - could not get connection to ventari system '{}'", system.getUrl());
            lastStatus = Status.noVentariConnection();
            return lastStatus;
        }
        if (VentariStatus.STATUS_ERROR.equals(ventariStatus)) {
            LOG.info("status error - received error status from ventari system '{}'", system.getUrl());
            lastStatus = Status.noVentariConnection();
            return lastStatus;
        }

        lastStatus = Status.ok();
        return lastStatus;
    }

}

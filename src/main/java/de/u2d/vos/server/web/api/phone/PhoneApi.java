/*
 * Dials a phone number over TAPI when the phone module is active. The "call" endpoint checks for a
 * 32-bit JVM and a configured phone, turns the number into digits only, adds the configured prefix
 * and calls from the configured equipment. One TapiPhone is created on the first call and kept for
 * all later requests.
 */
package de.u2d.vos.server.web.api.phone;

import de.u2d.phone.TapiPhone;
import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.business.configuration.ConfigurationService;
import de.u2d.vos.server.business.equipment.Equipment;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.api.AbstractApiController;
import de.u2d.vos.server.web.api.ApiController;
import de.u2d.vos.server.web.api.ApiMapping;
import de.u2d.vos.server.web.api.DefaultApiResponse;
import de.u2d.vos.server.web.api.error.ApiException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.telephony.InvalidArgumentException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@VosModuleConditional(VosModule.PHONE)
@ApiController
@RequestMapping(ApiMapping.PHONE)
public class PhoneApi extends AbstractApiController {
    private static final Logger LOG = LoggerFactory.getLogger(PhoneApi.class);
    @Autowired
    ConfigurationService configurationSrvc;
    /**
     * Shared by all requests and created lazily in call under a lock on this controller.
     */
    private TapiPhone phone;

    /**
     * URL-decodes the number (a plus stays a plus), turns a leading plus into 00 and drops every
     * non-digit. For example, "+49 (30) 123" becomes "0049 (30) 123" and then "004930123".
     */
    private String reviseNumber(String number) {
        try {
            number = URLDecoder.decode(number.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available, keep the number as it is
        }
        number = number.trim();
        // Every plus is replaced, not only the first: "+49+1" becomes "0049001" before non-digits
        // are dropped.
        if (number.startsWith("+"))
            number = number.replace("+", "00");
        number = number.replaceAll("\\D", "");
        return number;
    }

    @PostMapping("call")
    public DefaultApiResponse call(@RequestParam("number") String number, @RequestParam("config") Integer configId) {
        // Any data model other than 32 is refused with "phone.java-version" before the
        // configuration is loaded.
        if (!System.getProperty("sun.arch.data.model").equals("32")) {
            throw new ApiException("phone.java-version");
        }
        Configuration config = configurationSrvc.getConfiguration(configId);
        if (config.getPhoneConfig() == null || config.getPhoneConfig().getPhone() == null) {
            throw new ApiException("phone.not-found");
        }
        number = reviseNumber(number);
        // The lock makes concurrent first calls create one TapiPhone; makeCall itself runs outside
        // the lock.
        synchronized (this) {
            if (phone == null) {
                phone = new TapiPhone();
            }
        }
        // The prefix is added after normalising, so its own characters are not stripped.
        if (config.getPhoneConfig().hasPrefix()) {
            number = config.getPhoneConfig().getPrefix() + number;
        }
        Equipment ePhone = config.getPhoneConfig().getPhone();
        try {
            LOG.info("calling number {} on phone '{}' [{}]", number, ePhone.getName(), ePhone.getSystemName());
            // The equipment's system name selects the device; an InvalidArgumentException from
            // TAPI is logged and turned into "phone.call".
            phone.makeCall(ePhone.getSystemName(), number);
        } catch (InvalidArgumentException e) {
            LOG.warn("error while make call ", e);
            throw new ApiException("phone.call", e);
        }
        return new DefaultApiResponse();
    }
}

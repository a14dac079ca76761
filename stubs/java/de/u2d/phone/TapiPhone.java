/*
 * Stand-in for the TAPI phone SDK (de.u2d.phone). It talks to no phone and no telephony service:
 * it offers one phone line, LINE, refuses any other phone name as TAPI refuses an unknown address,
 * and places no call but logs the call it is asked to place.
 */
package de.u2d.phone;

import java.util.List;

import javax.telephony.InvalidArgumentException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TapiPhone {

    public static final String LINE = "Stand-in line";

    private static final Logger LOG = LoggerFactory.getLogger(TapiPhone.class);

    /**
     * @return the names of the phone lines TAPI offers
     */
    public static List<String> getAllPhoneNames() {
        return List.of(LINE);
    }

    public void makeCall(String phoneName, String number) throws InvalidArgumentException {
        if (!LINE.equals(phoneName)) {
            throw new InvalidArgumentException("unknown phone: " + phoneName);
        }
        LOG.info("stand-in phone: call {} on '{}' (no call placed)", number, phoneName);
    }
}

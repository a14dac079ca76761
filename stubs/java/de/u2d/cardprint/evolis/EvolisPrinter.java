/*
 * Stand-in for the Evolis card printer SDK (de.u2d.cardprint.evolis). It talks to no printer and
 * no serial port: it reads no chip and reports that nothing was read (null), so PrintTask prints the
 * card and returns READ_CARD_FAILED.
 */
package de.u2d.cardprint.evolis;

import jssc.SerialPortException;

public class EvolisPrinter {

    public EvolisPrinter(String printerName) {
        // no printer is opened
    }

    /**
     * @return the id read from the NFC chip of the card, null when nothing was read
     */
    public String readNFC() throws SerialPortException, InterruptedException {
        return null;
    }

    /**
     * @return the id read from the RFID chip of the card, null when nothing was read
     */
    public String readRFID() throws SerialPortException, InterruptedException {
        return null;
    }
}

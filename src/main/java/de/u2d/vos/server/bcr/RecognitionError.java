/*
 * Lists the reasons a card or image recognition can fail.
 */
package de.u2d.vos.server.bcr;

public enum RecognitionError {

    MISSING_CARD,
    CREATE_TEMP_IMAGE_FAILED,
    INIT_FAILED,
    SHUTDOWN_FAILED,
    READ_FIELD_VALUE_FAILED
}

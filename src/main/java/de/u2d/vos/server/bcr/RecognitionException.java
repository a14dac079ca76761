/*
 * A checked exception that carries a RecognitionError naming the failed step and, optionally, the
 * underlying cause.
 */
package de.u2d.vos.server.bcr;

public class RecognitionException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * This is null only if a constructor is passed null.
     */
    private RecognitionError error;


    public RecognitionError getError() {
        return error;
    }

    public RecognitionException(RecognitionError error) {
        this.error = error;
    }

    public RecognitionException(RecognitionError error, Throwable cause) {
        super(cause);
        this.error = error;
    }
}

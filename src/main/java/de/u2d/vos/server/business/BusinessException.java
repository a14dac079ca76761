/*
 * An unchecked exception that carries a localisation key and ordered arguments for building a
 * user-facing message.
 */
package de.u2d.vos.server.business;

import java.util.ArrayList;
import java.util.List;

public class BusinessException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private String messageKey;
    private List<Object> messageArguments;

    public BusinessException(String messageKey) {
        super("business exception message key: " + messageKey);
        // The key is namespaced, e.g. "notFound" becomes "exception.business.notFound"; the
        // exception message keeps the raw key.
        this.messageKey = "exception.business." + messageKey;
        this.messageArguments = new ArrayList<>();
    }

    public BusinessException(String messageKey, Throwable e) {
        super("business exception message key: " + messageKey, e);
        this.messageKey = "exception.business." + messageKey;
        this.messageArguments = new ArrayList<>();
    }

    /**
     * Returns this so arguments can be chained in placeholder order.
     */
    public BusinessException addMessageArgument(Object argument) {
        this.messageArguments.add(argument);
        return this;
    }

    public String getMessageKey() {
        return this.messageKey;
    }

    public Object[] getMessageArguments() {
        // Returns a fresh array in the order the arguments were added.
        return this.messageArguments.toArray();
    }

}

/*
 * Command holding an optional message key and format arguments for locking the UI. Validation
 * accepts anything, so it can run with no message.
 */
package rs.rensania.pezar.commands;

public class LockUI extends UICommand {
    public static final String NAME = "lock-ui";

    private String message;
    private Object[] messageArgs;

    LockUI() {
    }

    @Override
    void validate() {

    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * With no varargs, messageArgs becomes an empty array, not null.
     */
    public LockUI withMessage(String message, Object... args) {
        this.message = message;
        this.messageArgs = args;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public Object[] getMessageArgs() {
        return messageArgs;
    }
}

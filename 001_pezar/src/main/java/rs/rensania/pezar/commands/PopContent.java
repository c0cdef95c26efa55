/*
 * Parameterless command named pop-content with nothing to validate.
 */
package rs.rensania.pezar.commands;

public class PopContent extends UICommand {
    public static final String NAME = "pop-content";

    PopContent() {
    }

    @Override
    void validate() {
    }

    @Override
    String getName() {
        return NAME;
    }
}

/*
 * Keeps the locale context and UI setting service given to its constructor and passes both to each
 * SubScreen it creates. Each SubScreen also gets a new builder for a button with id "btn-back".
 * The content and the two flags pass through unchanged.
 */
package rs.rensania.pezar.factory;

import javafx.scene.Node;

import rs.rensania.fxml.LocaleContext;
import rs.rensania.pezar.context.UiSettingService;
import rs.rensania.pezar.custom.screen.SubScreen;
import rs.rensania.pezar.fxml.factory.PFXButtonBuilder;

public class SubScreenFactory {

    private LocaleContext localeContext;
    private UiSettingService uiSettingService;

    public SubScreenFactory(LocaleContext localeContext, UiSettingService uiSettingService) {
        this.localeContext = localeContext;
        this.uiSettingService = uiSettingService;
    }

    public SubScreen createSubScreen(Node content, boolean singleton, boolean closable){
        return new SubScreen(content, singleton, closable, new PFXButtonBuilder(localeContext, "btn-back"), uiSettingService);
    }

}

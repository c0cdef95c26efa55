/*
 * Builds a localized Button through PFXButtonBuilder and gives it the id "btn-" followed by the
 * type's id, so a type with id "save" yields "btn-save".
 */
package rs.rensania.pezar.factory;

import javafx.scene.control.Button;

import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.fxml.LocaleContext;
import rs.rensania.pezar.fxml.factory.PFXButtonBuilder;

public class ButtonFactory {

    @Autowired
    private LocaleContext localeContext;

    public Button createButton(PFXButtonBuilder.PFXButtonType type){
        PFXButtonBuilder builder = new PFXButtonBuilder(Button.class, localeContext);
        builder.setId(new StringBuilder("btn-").append(type.getId()).toString());
        return (Button) builder.build();
    }

}

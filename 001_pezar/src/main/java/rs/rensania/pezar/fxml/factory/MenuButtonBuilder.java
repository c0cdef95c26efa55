/*
 * FXML builder for menu buttons that is itself the MenuButton. build() adds the "btn" style class.
 * When the id minus its "mbtn-" prefix names a type in PFXButtonBuilder's nested enum, it also
 * sets the localized text and that type's glyph graphic, then returns the same instance.
 */
package rs.rensania.pezar.fxml.factory;

import javafx.scene.control.MenuButton;
import javafx.util.Builder;

import org.apache.commons.lang3.StringUtils;

import rs.rensania.fxml.LocaleContext;
import rs.rensania.pezar.factory.GlyphFactory;

public class MenuButtonBuilder extends MenuButton implements Builder<MenuButton> {
    private LocaleContext localeContext;

    public MenuButtonBuilder(LocaleContext localeContext){
        this.localeContext = localeContext;
    }

    @Override
    public MenuButton build() {
        getStyleClass().add("btn");

        if(getId() != null) {
            PFXButtonBuilder.PFXButtonType.getButtonType(getId().replaceFirst("mbtn-","")).ifPresent(type -> {
                // Text is replaced only when the type has a text key, while the graphic is set for
                // each matched type.
                if(!StringUtils.isEmpty(type.getTextKey())) {
                    setText(localeContext.getResources().getString(type.getTextKey()));
                }

                setGraphic(GlyphFactory.createGlyph(type.getGlyph()));
            });
        }

        return this;
    }

}

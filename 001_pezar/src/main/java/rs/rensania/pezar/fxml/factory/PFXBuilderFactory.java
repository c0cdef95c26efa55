/*
 * Builder factory for FXMLLoader that hands out locale-aware builders for Button, MenuButton and
 * MenuItem and delegates every other type to JavaFX's default factory.
 */
package rs.rensania.pezar.fxml.factory;

import javafx.fxml.JavaFXBuilderFactory;
import javafx.scene.control.Button;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.util.Builder;
import javafx.util.BuilderFactory;

import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.fxml.LocaleContext;

public class PFXBuilderFactory implements BuilderFactory {

    @Autowired
    private LocaleContext localeContext;

    private JavaFXBuilderFactory defaultBuilderFactory = new JavaFXBuilderFactory();

    /**
     * Classes are compared exactly, so a Button subclass named in FXML, such as PFXButton, falls
     * through to the default factory. localeContext is set by Spring field injection and stays
     * null if this factory is created outside the container.
     */
    public Builder<?> getBuilder(Class<?> type) {
        if (type == Button.class) {
            return new ButtonBuilder(localeContext);
        } else if (type == MenuButton.class){
            return new MenuButtonBuilder(localeContext);
        } else if (type == MenuItem.class) {
            return new MenuItemBuilder(localeContext);
        }

        return defaultBuilderFactory.getBuilder(type);
    }

}

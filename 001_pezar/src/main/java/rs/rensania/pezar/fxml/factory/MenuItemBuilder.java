/*
 * FXML builder for menu items that is itself a PFXMenuItem and returns the same instance from
 * build(). An id that names a PFXButtonType once its "mitm-" prefix is stripped gets the localized
 * label, the accelerator and the type's glyph. Otherwise the item's own text is parsed into label
 * and accelerator only; unlike ButtonBuilder, no glyph is taken from the text.
 */
package rs.rensania.pezar.fxml.factory;

import java.util.Optional;

import javafx.util.Builder;

import org.apache.commons.lang3.StringUtils;

import rs.rensania.fxml.LocaleContext;
import rs.rensania.pezar.custom.accelerable.PFXMenuItem;
import rs.rensania.pezar.factory.field.util.ControlUtil;

public class MenuItemBuilder extends PFXMenuItem implements Builder<PFXMenuItem> {
    private LocaleContext localeContext;

    private String label;
    private String accelerator;

    public MenuItemBuilder(LocaleContext localeContext) {
        this.localeContext = localeContext;
    }

    @Override
    public PFXMenuItem build() {

        if(getId() != null) {
            Optional<PFXButtonType> btnType = PFXButtonType.getButtonType(getId().replaceFirst("mitm-", ""));

            if(btnType.isPresent()) {
                if(!StringUtils.isEmpty(btnType.get().getTextKey())) {
                    handleButtonText(localeContext.getResources().getString(btnType.get().getTextKey()));
                }

                setGlyph(btnType.get().getGlyph());
                // For types without a text key this is what clears the FXML text; when a key
                // exists, handleButtonText has already cleared it.
                setText(null);

                return this;
            }
        }
        handleButtonText(getText());

        return this;
    }

    private void handleButtonText(String text) {
        parseText(text);

        setButtonText(label);

        if (!StringUtils.isEmpty(accelerator)) {
            setAcceleratorString(accelerator);
        }

        setText(null);
    }

    private void parseText(String text) {
        if (!StringUtils.isEmpty(text)) {
            String[] parsed = ControlUtil.parseAcceleratedLabel(text);
            label = parsed[0];

            // Only the first two parts of the parsed array are read; a null second part still
            // overwrites an earlier accelerator.
            if (parsed.length > 1) {
                accelerator = parsed[1];
            }
        }
    }
}

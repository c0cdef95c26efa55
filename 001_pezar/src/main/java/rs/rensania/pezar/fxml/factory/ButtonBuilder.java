/*
 * FXML builder for buttons that is itself a PFXButton. The loader sets properties such as id and
 * text on this instance, and build() turns them into button text, accelerator and glyph, then
 * returns the same instance. An id naming a known PFXButtonType takes its text from the locale
 * bundle and its glyph from the type; any other button has its own text parsed instead. Both paths
 * clear the plain text once it has been applied.
 */
package rs.rensania.pezar.fxml.factory;

import java.util.Optional;

import javafx.util.Builder;

import org.apache.commons.lang3.StringUtils;

import rs.rensania.fxml.LocaleContext;
import rs.rensania.pezar.custom.accelerable.PFXButton;
import rs.rensania.pezar.factory.field.util.ControlUtil;

public class ButtonBuilder extends PFXButton implements Builder<PFXButton> {
    private LocaleContext localeContext;

    private String label;
    private String accelerator;
    private String glyph;

    public ButtonBuilder(LocaleContext localeContext){
        this.localeContext = localeContext;
    }

    @Override
    public PFXButton build() {
        if(getId() != null) {
            // Strips the first "btn-", so an id like "btn-save" looks up "save"; an id without
            // that prefix is looked up as given.
            Optional<PFXButtonType> btnType = PFXButtonType.getButtonType(this.getId().replaceFirst("btn-", ""));

            if(btnType.isPresent()) {
                // Types with a null or empty text key, such as table or grid, skip the bundle and
                // get only the glyph; the bundle string is parsed the same way as typed text.
                if(!StringUtils.isEmpty(btnType.get().getTextKey())) {
                    handleButtonText(localeContext.getResources().getString(btnType.get().getTextKey()));
                }

                setGlyph(btnType.get().getGlyph());
                setText(null);

                return this;
            }
        }

        // Reached with no id or no matching type: the button's own FXML text is parsed, so any
        // accelerator or glyph that ControlUtil.parseAcceleratedLabel finds in it is applied.
        handleButtonText(getText());

        return this;
    }

    private void handleButtonText(String text) {
        parseText(text);

        setButtonText(label);

        if (!StringUtils.isEmpty(accelerator)) {
            setAcceleratorString(accelerator);
        }

        if (!StringUtils.isEmpty(glyph)) {
            setGlyph(glyph);
        }

        setText(null);
    }

    /**
     * Null or empty text leaves label, accelerator and glyph as they were, which is null on a
     * fresh builder; a null accelerator or glyph part also keeps the earlier value.
     */
    private void parseText(String text) {
        if (!StringUtils.isEmpty(text)) {
            String[] parsed = ControlUtil.parseAcceleratedLabel(text);
            label = parsed[0];

            if (parsed[1] != null) {
                accelerator = parsed[1];
            }

            if (parsed[2] != null) {
                glyph = parsed[2];
            }
        }
    }

}

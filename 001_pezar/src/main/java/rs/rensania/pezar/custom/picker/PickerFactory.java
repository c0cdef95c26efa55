/*
 * Assembles picker controls into one vertical view. The builder autowires each picker through
 * Spring as it is added, which gives the picker its injected services. buildView then asks every
 * picker, in the order added, for its control, styles it and stacks it with margins, skipping any
 * picker that returns no control.
 */
package rs.rensania.pezar.custom.picker;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.layout.VBox;

import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

/**
 * Creates pickers
 *
 */
public class PickerFactory {

    private AutowireCapableBeanFactory beanFactory;

    public PickerFactory(AutowireCapableBeanFactory beanFactory) {
        this.beanFactory = beanFactory;
    }

    public PickerViewBuilder createViewBuilder() {
        return new PickerViewBuilder(this);
    }

    public static class PickerViewBuilder {
        private PickerFactory factory;
        private List<Picker<?>> pickers = new ArrayList<>();

        private PickerViewBuilder(PickerFactory factory) {
            this.factory = factory;
        }

        public PickerViewBuilder addPicker(Picker<?> picker) {
            // Autowiring happens when the picker is added, so its injected fields are set before
            // buildView calls createControl.
            factory.beanFactory.autowireBean(picker);
            pickers.add(picker);
            return this;
        }

        /**
         * Each call builds fresh controls, so a picker that keeps its control, such as
         * EntityPicker, then refers to the latest one.
         */
        public Node buildView() {
            VBox vbox = new VBox();
            vbox.getStyleClass().add("pickup-view");
            pickers.forEach(picker -> {
                Control ctrl = picker.createControl();
                if (ctrl == null) {
                    // A null control, such as the one from an EntityPicker with an unknown lookup,
                    // is skipped and leaves no gap.
                    return;
                }
                ctrl.getStyleClass().add("pickup-control");
                // Sets a 10-pixel margin on every side.
                VBox.setMargin(ctrl, new Insets(10, 10, 10 ,10));
                vbox.getChildren().add(ctrl);
            });

            return vbox;
        }
    }
}

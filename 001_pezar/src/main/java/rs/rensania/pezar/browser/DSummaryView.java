/*
 * Builds a vertical panel of labelled document totals from a summary descriptor. Each descriptor
 * line gets a separator, a translated title and one row per sum, and a closing section follows for
 * the descriptor's own sums. Every value label is registered in sumValues under its sum name.
 * setModel later binds each registered label to the DocumentSum with the same name, or to a
 * constant zero. Until setModel runs, every value label shows zero.
 */
package rs.rensania.pezar.browser;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import rs.rensania.datamodel.uidescriptors.entity.DSummaryDescriptor;
import rs.rensania.pezar.beans.DocumentSum;
import rs.rensania.pezar.context.MessageService;

public class DSummaryView extends VBox {
    /**
     * Shared by every label and binding. 1234.5 formats as "1,234.50" in an English locale. Zero
     * formats as ".00", because the pattern has no required integer digit.
     */
    private final static DecimalFormat DEFAULT_FORMAT = new DecimalFormat("###,###.00");
    /**
     * Keyed by sum name. If the descriptor repeats a name, the later label replaces the earlier
     * one here, so only the later label gets bound by setModel.
     */
    private final Map<String, Label> sumValues = new HashMap<>();
    private final MessageService messages;

    public DSummaryView(DSummaryDescriptor summaryDescriptor, MessageService messages) {
        this.messages = messages;
        getStyleClass().add("document-summary-view");
        // Loop order sets display order: each line's separator and title, then that line's sums,
        // and only after all lines the overall section.
        summaryDescriptor.getLines().forEach(line -> {
            getChildren().add(new Separator(Orientation.HORIZONTAL));
            getChildren().add(createSumTitleLabel(line.getLabel()));
            line.getSumList().forEach(sum -> {
                getChildren().add(new HBox(createSumNameLabel(sum.getLabel()), createSumValueLabel(sum.getName())));
            });
        });

        getChildren().add(new Separator(Orientation.HORIZONTAL));
        getChildren().add(createSumTitleLabel(summaryDescriptor.getLabel()));
        summaryDescriptor.getSumList().forEach(sum -> {
            getChildren().add(new HBox(createSumNameLabel(sum.getLabel()), createSumValueLabel(sum.getName())));
        });
    }

    private Label createSumTitleLabel(String text) {
        Label label = new Label(messages.getMessage(text));
        label.getStyleClass().add("document-sum-title");
        return label;
    }

    private Label createSumNameLabel(String text) {
        Label label = new Label(messages.getMessage(text));
        label.setAlignment(Pos.BASELINE_LEFT);
        // An unlimited max width together with Hgrow ALWAYS lets the name label fill the spare row
        // width, which pushes the value label to the right edge.
        label.setMaxWidth(Double.MAX_VALUE);
        label.setPadding(new Insets(0, 0, 0, 10));
        label.getStyleClass().add("document-sum-label");
        HBox.setHgrow(label, Priority.ALWAYS);
        return label;
    }

    private Label createSumValueLabel(String sumName) {
        Label label = new Label(DEFAULT_FORMAT.format(BigDecimal.ZERO));
        label.setAlignment(Pos.BASELINE_RIGHT);
        label.getStyleClass().add("document-sum-value");
        // Registration here is what makes the label reachable from setModel.
        sumValues.put(sumName, label);
        return label;
    }

    /**
     * Rebinds every registered label. A sum with no matching name in the list shows zero. A null
     * list leaves the current bindings untouched.
     */
    public void setModel(List<DocumentSum> summary) {
        if (summary == null) {
            return;
        }
        sumValues.entrySet().forEach(e -> {
            // Matches by name with findAny, so if the list holds two sums with one name, either
            // may be chosen.
            summary.stream().filter(sum -> sum.getName().equals(e.getKey())).findAny().map(sum -> {
                // Drops the binding to a previous model before binding to the new sum.
                e.getValue().textProperty().unbind();
                // The binding re-formats whenever the sum's value property changes, so the label
                // follows later edits to that DocumentSum.
                e.getValue().textProperty().bind(Bindings.createStringBinding(() -> DEFAULT_FORMAT.format(sum.getValue()), sum.valueProperty()));
                return sum;
            }).orElseGet(() -> {
                e.getValue().textProperty().unbind();
                // Depends on a fresh property that never changes, so the label stays fixed at the
                // formatted zero.
                e.getValue().textProperty().bind(Bindings.createStringBinding(() -> DEFAULT_FORMAT.format(BigDecimal.ZERO), new SimpleStringProperty()));
                return null;
            });
        });
    }
}

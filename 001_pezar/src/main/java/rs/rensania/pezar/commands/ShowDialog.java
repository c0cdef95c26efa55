/*
 * Generic dialog command configured with a title, graphic, content, size, extra buttons and
 * callbacks. execute resolves a "%"-prefixed title and creates a PFXDialog from this command and a
 * RemoveView command. It then adds a Cancel button that closes the dialog, runs the base step and
 * asks the Screen to show the dialog. The dialog exists only after execute, and the screen reads
 * the rest through the getters.
 */
package rs.rensania.pezar.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;

import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.fxml.LocaleContext;
import rs.rensania.pezar.custom.dialog.PFXDialog;
import rs.rensania.pezar.custom.screen.Screen;
import rs.rensania.pezar.factory.ButtonFactory;
import rs.rensania.pezar.fxml.factory.PFXButtonBuilder;

public class ShowDialog<T> extends UICommand {
    private final static String NAME = "show-dialog";

    @Autowired
    private ButtonFactory buttonFactory;

    @Autowired
    private LocaleContext localeContext;

    @Autowired
    private Screen screen;

    private String title;
    private Node graphic;
    private Node content;
    /**
     * Width and height stay 0 unless set.
     */
    private int width;
    private int height;
    private List<Button> buttons = new ArrayList<>();
    private PFXDialog<T> dialog;
    /**
     * Package-private and set only through the package-private withValueClass.
     */
    Class<T> valueClass;
    private Consumer<PFXDialog<T>> onValueSet;
    private Consumer<PFXDialog<T>> onOpened;
    private Object[] titleArgs;

    @Override
    void validate() {
    }

    @Override
    String getName() {
        return NAME;
    }

    ShowDialog<T> withValueClass(Class<T> valueClass) {
        this.valueClass = valueClass;
        return this;
    }

    public ShowDialog<T> withTitle(String title, Object ...args) {
        this.title = title;
        this.titleArgs = args;
        return this;
    }

    public ShowDialog<T> withGraphic(Node graphic) {
        this.graphic = graphic;
        return this;
    }

    public ShowDialog<T> withContent(Node content) {
        this.content = content;
        return this;
    }

    /**
     * The handler reads the dialog field when clicked, not when added. Buttons added before
     * execute therefore act on the dialog that execute creates.
     */
    public ShowDialog<T> withButton(Button btn, Consumer<PFXDialog<T>> onAction) {
        EventHandler<ActionEvent> handler = e -> {
            onAction.accept(dialog);
        };
        btn.setOnAction(handler);
        // Kept in the order they were added and exposed through getButtons; they are separate from
        // the Cancel button that execute adds.
        buttons.add(btn);
        return this;
    }

    public ShowDialog<T> withWidth(int width) {
        this.width = width;
        return this;
    }

    public ShowDialog<T> withHeight(int height) {
        this.height = height;
        return this;
    }

    public ShowDialog<T> onValueSet(Consumer<PFXDialog<T>> onValueSet) {
        this.onValueSet = onValueSet;
        return this;
    }

    public ShowDialog<T> onOpened(Consumer<PFXDialog<T>> onOpened) {
        this.onOpened = onOpened;
        return this;
    }

    public List<Button> getButtons() {
        return buttons;
    }

    public Node getContent() {
        return content;
    }

    public Node getGraphic() {
        return graphic;
    }

    public int getHeight() {
        return height;
    }

    public String getTitle() {
        return title;
    }

    public int getWidth() {
        return width;
    }

    public PFXDialog<T> getDialog() {
        return dialog;
    }

    public Consumer<PFXDialog<T>> getOnValueSet() {
        return onValueSet;
    }

    public Consumer<PFXDialog<T>> getOnOpened() {
        return onOpened;
    }

    public void execute() {
        // A null title is left alone. A "%key" title is replaced by its localized text in the
        // field itself, so a second execute sees the text already resolved.
        if (title != null) {
            if (title.startsWith("%")) {
                title = localeContext.getMessage(title.substring(1), titleArgs);
            }
        }

        // A new dialog is created on every execute. Its RemoveView command comes from the command
        // factory.
        dialog = new PFXDialog<>(this, getCommandFactory().createCommand(RemoveView.class));

        // Cancel always closes the dialog and is added to the dialog's own button list, not to
        // buttons.
        Button cancelBtn = buttonFactory.createButton(PFXButtonBuilder.PFXButtonType.Cancel);
        cancelBtn.setOnAction(e -> dialog.close());

        dialog.getButtons().add(cancelBtn);

        // The base step runs only after the dialog is fully built, and just before the screen
        // shows it.
        super.execute(false);
        screen.showDialog(this);
    }
}

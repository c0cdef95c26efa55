/*
 * Standalone FXML builder that collects button properties on itself and, in build(), creates a
 * fresh control whose kind depends on the id prefix: "btn-" gives a PFXButton, "mbtn-" a
 * MenuButton and "mitm-" a PFXMenuItem. The rest of the id is looked up in the nested
 * PFXButtonType to supply a localized label, an accelerator and a glyph. Ids without one of these
 * prefixes fall back to a no-arg instance of the class given at construction. The nested enum has
 * the entries of the top-level PFXButtonType plus print, finish and preview.
 */
package rs.rensania.pezar.fxml.factory;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.geometry.NodeOrientation;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.util.Builder;

import org.apache.commons.lang3.StringUtils;

import rs.rensania.fxml.LocaleContext;
import rs.rensania.pezar.custom.accelerable.PFXButton;
import rs.rensania.pezar.custom.accelerable.PFXMenuItem;
import rs.rensania.pezar.factory.GlyphFactory;
import rs.rensania.pezar.factory.field.util.ControlUtil;

public class PFXButtonBuilder implements Builder<Object> {
    /**
     * Maps a short id to a message bundle key and a glyph code; a null text key means no localized
     * text is parsed for that control.
     */
    public enum PFXButtonType {
        New("new", "btn.new", "f067"),
        Edit("edit", "btn.edit", "f044"),
        Delete("delete", "btn.delete", "f1f8"),
        Ok("ok", "btn.ok", "f00c"),
        Cancel("cancel", "btn.cancel", "f05e"),
        PreviousPage("previous", "btn.previous-page", "f053"),
        NextPage("next", "btn.next-page", "f054"),
        Save("save", "btn.save", "f0c7"),
        Back("back", "btn.back", "f060"),
        Stock("stock", "btn.stock", "f16c"),
        Refresh("refresh", "btn.refresh", "f01e"),
        Search("search", "btn.search", "f002"),
        SearchAdvanced("search-advanced", "btn.search-advanced", "f0b0"),
        Revisions("revisions", "btn.revisions", "f126"),
        Analytics("analytics", "btn.analytics", "f080"),
        Sort("sort", "btn.sort", "f15e"),
        Order("order", "btn.order", "f0dc"),
        Ascending("asc", "btn.asc", "f161"),
        Descending("desc", "btn.desc", "f160"),
        Table("table", null, "f03a"),
        Grid("grid", null, "f009"),
        User("user", null, "f007"),
        Menu("menu", null, "f0c9"),
        BusinessYear("business-year", "btn.business-year", "f133"),
        Resident("resident", "btn.resident", "f1c0"),
        Login("login", "btn.login", "f090"),
        Logout("logout", "btn.logout", "f08b"),
        Print("print", "btn.print", "f02f"),
        Finish("finish", "btn.finish", "f560"),
        Preview("preview", "btn.preview", "f06e");

        private String id;
        private String textKey;
        private String glyph;

        PFXButtonType(String id, String textKey, String glyph) {
            this.id = id;
            this.textKey = textKey;
            this.glyph = glyph;
        }

        public String getId() {
            return this.id;
        }

        public String getTextKey() {
            return this.textKey;
        }

        public String getGlyph() {
            return this.glyph;
        }

        /**
         * Scans values() in declaration order and returns the first entry whose id equals the
         * argument exactly, case included; null, empty or unknown ids give an empty Optional. For
         * example "search-advanced" matches SearchAdvanced, not Search.
         */
        public static Optional<PFXButtonType> getButtonType(String id) {
            if (id == null || "".equals(id)) {
                return Optional.empty();
            }

            PFXButtonType type = null;
            for(int i = 0; i < PFXButtonType.values().length && type == null; i++) {
                if(PFXButtonType.values()[i].id.equals(id)) {
                    type = PFXButtonType.values()[i];
                }
            }

            return Optional.ofNullable(type);
        }
    }

    /**
     * Class that build() instantiates when the id selects none of the three control kinds; it is
     * null when the builder was created from an id alone.
     */
    private Class<?> type;
    private String text;
    private String id;
    private LocaleContext localeContext;

    /**
     * Filled by parseText and kept across build calls, so these values belong to the builder
     * rather than to a single build.
     */
    private String label;
    private String accelerator;

    /**
     * Defaults copied into controls that support them: no mnemonic parsing, not the default
     * button, and focus traversable.
     */
    private boolean mnemonicParsing = false;
    private boolean defaultButton = false;
    private boolean focusTraversable = true;

    /**
     * Stays null until setItems adds the first entry; only buildMenuButton reads it.
     */
    private List<Object> items;

    private ContentDisplay contentDisplay = ContentDisplay.LEFT;
    private NodeOrientation nodeOrientation = NodeOrientation.LEFT_TO_RIGHT;

    public PFXButtonBuilder(Class<?> type, LocaleContext localeContext, String id) {
        this.localeContext = localeContext;
        this.id = id;
        this.type = type;
    }

    public PFXButtonBuilder(LocaleContext localeContext, String id) {
        this(null, localeContext, id);
    }

    public PFXButtonBuilder(Class<?> type, LocaleContext localeContext) {
        this(type, localeContext, null);
    }

    /**
     * Synchronized because the build methods write the shared label and accelerator fields.
     * Prefixes are tested in the order btn-, mbtn-, mitm-; for example "mbtn-sort" reaches
     * buildMenuButton with type Sort.
     */
    public synchronized Object build() {
        Object btn = null;

        if (id == null) {
            btn = null;
        } else if (id.startsWith("btn-")) {
            btn = buildButton();
        } else if (id.startsWith("mbtn-")) {
            btn = buildMenuButton();
        } else if (id.startsWith("mitm-")) {
            btn = buildMenuItem();
        }

        // Reached when id is null or carries none of the three prefixes. If reflective
        // instantiation fails, the stack trace is printed and build returns null.
        if (btn == null) {
            try {
                btn = type.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return btn;
    }

    /**
     * Copies the collected properties first. When the id names a type, the localized label,
     * accelerator and glyph replace the plain text. Node orientation is applied last, on both
     * paths.
     */
    private Button buildButton() {
        PFXButton btn = new PFXButton();

        btn.setText(this.getText());
        btn.setId(this.getId());
        btn.setMnemonicParsing(this.isMnemonicParsing());
        btn.setDefaultButton(this.isDefaultButton());
        btn.setFocusTraversable(this.isFocusTraversable());

        PFXButtonType.getButtonType(this.id.replaceFirst("btn-", "")).ifPresent(type -> {
            if (!StringUtils.isEmpty(type.getTextKey())) {
                // With no text key nothing is parsed, so setButtonText receives whatever label
                // already holds, which is null on a fresh builder.
                parseText(localeContext.getResources().getString(type.getTextKey()));
            }

            btn.setButtonText(label);

            if (!StringUtils.isEmpty(accelerator)) {
                btn.setAcceleratorString(accelerator);
            }

            btn.setGlyph(type.getGlyph());
            btn.setText(null);
        });

        btn.setNodeOrientation(this.nodeOrientation);

        return btn;
    }

    /**
     * Same steps as buildButton but for a PFXMenuItem, without the default-button, focus or
     * orientation settings.
     */
    private MenuItem buildMenuItem() {
        PFXMenuItem mitm = new PFXMenuItem();

        mitm.setText(this.text);
        mitm.setId(this.id);
        mitm.setMnemonicParsing(this.mnemonicParsing);

        PFXButtonType.getButtonType(this.id.replaceFirst("mitm-", "")).ifPresent(type -> {
            if (!StringUtils.isEmpty(type.getTextKey())) {
                parseText(localeContext.getResources().getString(type.getTextKey()));
            }

            mitm.setButtonText(label);

            if (!StringUtils.isEmpty(accelerator)) {
                mitm.setAcceleratorString(accelerator);
            }

            mitm.setGlyph(type.getGlyph());
            mitm.setText(null);
        });

        return mitm;
    }

    /**
     * A MenuButton gets the "btn" style class, the localized label as its plain text and the
     * type's glyph as its graphic. Any accelerator parsed here is not applied.
     */
    private MenuButton buildMenuButton() {
        MenuButton btn = new MenuButton();
        btn.getStyleClass().add("btn");

        btn.setText(this.text);
        btn.setId(this.id);
        btn.setMnemonicParsing(this.mnemonicParsing);

        btn.setFocusTraversable(this.focusTraversable);

        PFXButtonType.getButtonType(this.id.replaceFirst("mbtn-", "")).ifPresent(type -> {
            if (!StringUtils.isEmpty(type.getTextKey())) {
                parseText(localeContext.getResources().getString(type.getTextKey()));
            }

            // Overwrites the FXML text even when the type has no text key, in which case label may
            // be null.
            btn.setText(label);

            btn.setGraphic(GlyphFactory.createGlyph(type.getGlyph()));
        });

        if(this.items != null) {
            // Items are added in the order setItems received them; an entry that is not a MenuItem
            // throws ClassCastException here.
            this.items.stream().forEach(i -> btn.getItems().add((MenuItem)i));
        }

        btn.setNodeOrientation(this.nodeOrientation);

        return btn;
    }

    /**
     * Splits a localized string with ControlUtil.parseAcceleratedLabel: element 0 becomes the
     * label and element 1, when present, the accelerator. Null or empty input changes nothing.
     */
    private void parseText(String text) {
        if (!StringUtils.isEmpty(text)) {
            String[] parsed = ControlUtil.parseAcceleratedLabel(text);
            label = parsed[0];

            if (parsed.length > 1) {
                accelerator = parsed[1];
            }
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setMnemonicParsing(boolean mnemonicParsing) {
        this.mnemonicParsing = mnemonicParsing;
    }

    public boolean isMnemonicParsing() {
        return this.mnemonicParsing;
    }

    public boolean isDefaultButton() {
        return defaultButton;
    }

    public void setDefaultButton(boolean defaultButton) {
        this.defaultButton = defaultButton;
    }

    public boolean isFocusTraversable() {
        return focusTraversable;
    }

    public void setFocusTraversable(boolean focusTraversable) {
        this.focusTraversable = focusTraversable;
    }

    public Object getItems() {
        return this.items;
    }

    /**
     * Each call appends one item rather than replacing the list, which is created on first use.
     */
    public void setItems(Object item) {
        if(items == null) {
            items = new ArrayList<>();
        }

        this.items.add(item);
    }

    public ContentDisplay getContentDisplay() {
        return contentDisplay;
    }

    public void setContentDisplay(ContentDisplay contentDisplay) {
        this.contentDisplay = contentDisplay;
    }

    public void setNodeOrientation(NodeOrientation nodeOrientation) {
        this.nodeOrientation = nodeOrientation;
    }

    public NodeOrientation getNodeOrientation() {
        return nodeOrientation;
    }
}

/*
 * Maps short control ids, such as "save" in "btn-save", to a message bundle key and a glyph code,
 * and finds a type by id. ButtonBuilder and MenuItemBuilder use this enum. It lacks the print,
 * finish and preview entries of the enum nested in PFXButtonBuilder, so those ids resolve only
 * there.
 */
package rs.rensania.pezar.fxml.factory;

import java.util.Optional;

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
    /**
     * Entries with a null text key supply only a glyph, and the builders then skip the bundle
     * lookup.
     */
    Table("table", null, "f03a"),
    Grid("grid", null, "f009"),
    User("user", null, "f007"),
    Menu("menu", null, "f0c9"),
    BusinessYear("business-year", "btn.business-year", "f133"),
    Resident("resident", "btn.resident", "f1c0"),
    Login("login", "btn.login", "f090"),
    Logout("logout", "btn.logout", "f08b");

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
     * Matches the id exactly, case included, and the loop condition stops at the first hit; null,
     * empty or unknown ids give Optional.empty().
     */
    public static Optional<PFXButtonType> getButtonType(String id) {
        if(id == null || "".equals(id)) {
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

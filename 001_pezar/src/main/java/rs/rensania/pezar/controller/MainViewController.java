/*
 * Builds the main window: the user account, business year and resident menu buttons, filled from
 * the tenant and user services. It docks the feature tree, a shortcuts view and a calendar, and
 * shows or hides the feature menu pane. Its @PostConstruct methods run after injection;
 * initMenuItems needs an active resident and keeps the resident menu in step with the tenant
 * context's observable resident list. Choosing a resident or a year calls setTenant on the tenant
 * context. Role checks decide which management entries appear under the user account button.
 */
package rs.rensania.pezar.controller;

import javafx.scene.control.skin.DatePickerSkin;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ResourceBundle;

import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.ToolBar;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.shape.Circle;

import javax.annotation.PostConstruct;

import org.dockfx.DockNode;
import org.dockfx.DockPane;
import org.dockfx.DockPosition;
import org.dockfx.DockTitleBar;
import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.fxml.FXMLController;
import rs.rensania.fxml.FXMLTaskFactory;
import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.pezar.beans.Resident;
import rs.rensania.pezar.commands.DisplayContent;
import rs.rensania.pezar.commands.UICommands;
import rs.rensania.pezar.context.LogInService;
import rs.rensania.pezar.context.MessageService;
import rs.rensania.pezar.context.TenantContext;
import rs.rensania.pezar.context.UserService;
import rs.rensania.pezar.controller.browser.user.AccountsManagementViewController;
import rs.rensania.pezar.custom.LockablePane;
import rs.rensania.pezar.custom.accelerable.PFXMenuItem;
import rs.rensania.pezar.custom.factory.form.controller.impl.FormDateFieldBuilder;

@FXMLView("/fxml/MainView.fxml")
public class MainViewController extends FXMLController {
    @FXML private Button       menuButton;
    @FXML private MenuButton   btnUserAccount;
    @FXML private MenuButton   btnBusinessYear;
    @FXML private MenuButton   btnResident;

    @FXML private ToolBar      toolbarLeft;
    @FXML private ToolBar      toolbarRight;

    @FXML private SplitPane    splitPane;
    @FXML private DockPane     dockPane;
    @FXML private BorderPane   menuContainer;

    @Autowired private FXMLTaskFactory fxmlTaskFactory;
    @Autowired private TenantContext   tenantContext;
    @Autowired private UserService     userService;
    @Autowired private LogInService     loginService;
    @Autowired private UICommands      uiCommands;
    @Autowired private MessageService  messages;

    @Override
    public void initialize(URL location, ResourceBundle resources) {

    }

    @FXML
    public void switchMenu(ActionEvent event) {
        // Removes the menu pane if it is shown; otherwise puts it back as the first split item
        // with the divider at 22% of the width.
        if(splitPane.getItems().contains(menuContainer)) {
            splitPane.getItems().remove(menuContainer);
        }
        else {
            splitPane.getItems().add(0, menuContainer);
            splitPane.setDividerPositions(0.22);
        }
    }

    @FXML
    public void logOut(ActionEvent event) {
        loginService.logout();
    }

    @PostConstruct
    private void initDockFX() {
        dockPane.initializeDefaultUserAgentStylesheet();
    }

    @PostConstruct
    private void initMenuItems() {
        // Keeps the resident menu in step with later list changes; items are matched to removed
        // residents through the id that addResident sets.
        tenantContext.getResidents().addListener(new ListChangeListener<Resident>() {
            @Override
            public void onChanged(Change<? extends Resident> c) {
                while(c.next()) {
                    if(c.wasAdded()) {
                        c.getAddedSubList().forEach(r -> addResident(r));
                    }
                    else if(c.wasRemoved()) {

                        c.getRemoved().forEach(
                            r -> btnResident.getItems()
                                .removeIf(i -> i.getId().equals(r.getResidentId()))
                        );
                    }

                    // With fewer than two residents there is nothing to switch to, so the button
                    // is disabled; e.g. one resident gives one item and a disabled button.
                    btnResident.setDisable(btnResident.getItems().size() < 2);
                }
            }
        });

        // Adds the residents already in the list, since the listener only sees changes made after
        // it was attached.
        tenantContext.getResidents().forEach(r -> addResident(r));
        btnResident.setDisable(btnResident.getItems().size() < 2);

        // Optional.get throws when no resident is active, so this needs a logged-in tenant; year
        // items are built once, from the resident active at this point.
        tenantContext.getActiveResident().get().getYears().stream().forEach(y -> {
            MenuItem yitm = new MenuItem(y);
            // The active resident is read again on click, so the chosen year is applied to
            // whichever resident is active then.
            yitm.setOnAction(event -> tenantContext.setTenant(
                    tenantContext.getActiveResident().get().getResidentId(), y));

            btnBusinessYear.getItems().add(yitm);
        });

        btnUserAccount.setText(userService.getUsername());
    }

    /**
     * Builds one menu item per resident, its id set to the resident id so removals can find it; a
     * "logo" link adds an 80 by 80 graphic clipped to a circle of radius 36.
     */
    private void addResident(Resident r) {
        MenuItem ritm = new MenuItem(r.getName());
        ritm.setId(r.getResidentId());
        if(r.hasLink("logo")) {
            ImageView image = new ImageView(r.getLink("logo").getHref());
            image.setFitWidth(75);
            image.setFitHeight(80);
            image.setPreserveRatio(true);
            image.setSmooth(true);
            image.setCache(true);

            BorderPane p = new BorderPane();
            p.getStyleClass().add("logo-view");
            p.setPrefHeight(80);
            p.setPrefWidth(80);
            p.setCenter(image);

            Circle circle = new Circle(40, 40, 36);
            p.setClip(circle);

            ritm.setGraphic(p);
        }

        // Switching resident selects that resident's first year, so getYears must not be empty or
        // get(0) throws.
        ritm.setOnAction(event -> tenantContext.setTenant(r.getResidentId(), r.getYears().get(0)));

        btnResident.getItems().add(ritm);
    }

    @PostConstruct
    private void createFeaturesTreeView() {
        // The feature tree is loaded as a LockablePane and placed in the centre of the menu pane
        // when ready.
        this.loadView(FeaturesTreeViewController.class)
                .ofType(LockablePane.class)
            .get(view -> menuContainer.setCenter(view));
    }

    @PostConstruct
    private void createDefaultViews() {
        // The calendar is created inside this callback, so it docks only after the shortcuts node
        // is in the pane.
        this.loadView(ShortcutsViewController.class).get(view -> {
           dockNode(view, messages.getMessage("%lbl.shortcuts"), DockPosition.CENTER);

           createCalendarView();
        });
    }

    private void createCalendarView() {
        // The picker's skin supplies its popup calendar, which is embedded directly so a month
        // view stays visible without opening the picker.
        DatePicker datePicker = new DatePicker(LocalDate.now());
        DatePickerSkin datePickerSkin = new DatePickerSkin(datePicker);

        datePicker.valueProperty().addListener((observable, oldValue, newValue) -> {
            // Every date change updates the static CURRENT_DATE on FormDateFieldBuilder and shows
            // a success notification with the date in medium localized format.
            FormDateFieldBuilder.CURRENT_DATE = newValue;

            uiCommands.showNotification()
                    .success().withText(
                        messages.getMessage("%msg.date-changed",
                            DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).format(newValue)))
                    .withPosition(Pos.CENTER).withDuration(2).execute();
        });

        // Seeds CURRENT_DATE with today, since the listener fires only on later changes.
        FormDateFieldBuilder.CURRENT_DATE = datePicker.getValue();
        Node popupContent = datePickerSkin.getPopupContent();
        BorderPane pane = new BorderPane(popupContent);
        pane.setMaxHeight(220);
        pane.setPadding(new Insets(10));

        dockNode(pane, messages.getMessage("%lbl.calendar"), DockPosition.BOTTOM);
    }

    /**
     * Builds a non-floatable dock node with a bars icon and the given title and contents; callers
     * may ignore the returned node.
     */
    private DockNode dockNode(Node node, String title, DockPosition pos) {
        DockNode dockNode = new DockNode();
        dockNode.setTitle(title);
        dockNode.setGraphic(new FontAwesomeIconView(FontAwesomeIcon.BARS));
        dockNode.setContents(node);
        dockNode.setFloatable(false);
        // The node docks itself once contents, position and pane are set, with a default title
        // bar that the custom one then replaces.
        dockNode.setDockPosition(pos);
        dockNode.setDockPane(dockPane);
        dockNode.setDockTitleBar(new TitleBar(dockNode));

        return dockNode;
    }

    /**
     * Opens the accounts management view in the screen container as closable content; the
     * residents item below follows the same pattern.
     */
    private MenuItem createAccountsMenuItem() {
        String text = messages.getMessage("%lbl.user-management");
        PFXMenuItem btn = new PFXMenuItem();
        btn.setButtonText(text);
        btn.setGlyph("f2BE");
        btn.setOnAction(event -> {
            fxmlTaskFactory.createTask(AccountsManagementViewController.class)
                .whenDone(pair -> uiCommands.displayContent((Parent) pair.getView())
                    .in(DisplayContent.TargetContainer.Screen).closable(true).execute()).execute();
        });

        return btn;
    }

    private MenuItem createResidentsMenuItem() {
        String text = messages.getMessage("%lbl.resident-management");
        PFXMenuItem btn = new PFXMenuItem();
        btn.setButtonText(text);
        btn.setGlyph("f1c0");
        btn.setOnAction(event -> {
            fxmlTaskFactory.createTask(ResidentsViewController.class)
                .whenDone(pair -> uiCommands.displayContent((Parent) pair.getView())
                    .in(DisplayContent.TargetContainer.Screen).closable(true).execute()).execute();
        });

        return btn;
    }

    /**
     * Unlike the other two items, this one names no target container and its content can't be
     * closed.
     */
    private MenuItem createParametersMenuItem() {
        String text = messages.getMessage("%lbl.parameters");
        PFXMenuItem btn = new PFXMenuItem();
        btn.setButtonText(text);
        btn.setGlyph("f1de");
        btn.setOnAction(event -> {
            fxmlTaskFactory.createTask(ParametersViewController.class)
                .whenDone(pair -> uiCommands.displayContent((Parent) pair.getView())
                    .closable(false).execute()).execute();
        });

        return btn;
    }

    @PostConstruct
    private void userLoggedIn() {
        // Admins and super users get the accounts and parameters entries; only super users also
        // get resident management, placed between them.
        if(userService.isAdmin() || userService.isSuperUser()) {
            btnUserAccount.getItems().add(createAccountsMenuItem());

            if(userService.isSuperUser()) {
                btnUserAccount.getItems().add(createResidentsMenuItem());
            }

            btnUserAccount.getItems().add(createParametersMenuItem());
        }
    }

    /**
     * Title bar without the state button, whose close button is skipped by focus traversal.
     */
    public static class TitleBar extends DockTitleBar {
        public TitleBar(DockNode dockNode) {
            super(dockNode);
            this.getChildren().remove(getStateButton());
            this.getCloseButton().setFocusTraversable(false);
            // The DockFX fork floats a node dragged by its title bar even when it is not floatable.
            this.removeEventHandler(MouseEvent.DRAG_DETECTED, this);
        }
    }
}

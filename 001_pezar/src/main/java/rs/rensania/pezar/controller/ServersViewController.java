package rs.rensania.pezar.controller;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.datarest.task.RestTaskFactory;
import rs.rensania.fxml.FXMLTaskFactory;
import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.pezar.beans.Resident;
import rs.rensania.pezar.commands.DisplayContent;
import rs.rensania.pezar.commands.UICommands;
import rs.rensania.pezar.context.TenantContext;
import rs.rensania.pezar.factory.field.util.ControlUtil;
import rs.rensania.pezar.settings.LocalSettingsManager;
import rs.rensania.pezar.settings.Server;
import rs.rensania.task.ExceptionHandler;

/**
 * Lists the servers saved in the local settings, edits them and connects to one. The settings are
 * saved after every change.
 */
@FXMLView("/fxml/ServersView.fxml")
public class ServersViewController implements Initializable {
    @FXML private ListView<Server> listServers;
    @FXML private TextField   txtName;
    @FXML private TextField   txtUrl;
    @FXML private TextField   txtLocale;
    @FXML private Label       lblMessage;
    @FXML private Button      btnConnect;

    @Autowired private FXMLTaskFactory fxmlTaskFactory;
    @Autowired private RestTaskFactory restTaskFactory;
    @Autowired private UICommands uiCommands;
    @Autowired private TenantContext tenantContext;
    @Autowired private LocalSettingsManager localSettingsMgr;
    @Autowired private ExceptionHandler exceptionHandler;

    /**
     * The server saved as "current-server"; its index is written again whenever the list changes.
     */
    private Server currentServer;

    @FXML
    public void onNew(ActionEvent event) {
        // Without a selection the fields are cleared and Save adds a new server.
        listServers.getSelectionModel().clearSelection();
        txtName.requestFocus();
    }

    @FXML
    public void onSave(ActionEvent event) {
        // All three fields are required; if one is blank, the message is shown and nothing is
        // saved.
        if(StringUtils.isAnyBlank(txtName.getText(), txtUrl.getText(), txtLocale.getText())) {
            lblMessage.setVisible(true);
            return;
        }

        lblMessage.setVisible(false);

        Server server = listServers.getSelectionModel().getSelectedItem();
        if(server == null) {
            server = new Server();
            // The next free id puts a new server last, since saving sorts the servers by id.
            server.setId(getServers().stream().mapToInt(Server::getId).max().orElse(0) + 1);
            getServers().add(server);
        }

        // Values are trimmed, so surrounding spaces are never saved.
        server.setName(txtName.getText().trim());
        // The residents are read from url + "/residents", so a trailing slash is dropped.
        server.setUrl(StringUtils.removeEnd(txtUrl.getText().trim(), "/"));
        server.setLocale(txtLocale.getText().trim());

        saveSettings();

        // Redraws the cells so that an edited name or URL shows.
        listServers.refresh();
        // Saving can reorder the servers, so the edited server is selected again as an object, not
        // by index.
        listServers.getSelectionModel().select(server);
    }

    @FXML
    public void onDelete(ActionEvent event) {
        Server server = listServers.getSelectionModel().getSelectedItem();
        if(server == null) {
            return;
        }

        uiCommands.showAlert().confirm().withMessage("%alert.delete.msg").withTitle("%alert.delete.title").onConfirmed(e -> {
            // Clearing currentServer makes saveSettings write -1, since indexOf finds no null in
            // the list.
            if(server == currentServer) {
                currentServer = null;
            }

            getServers().remove(server);
            saveSettings();
        }).execute();
    }

    @FXML
    public void onConnect(ActionEvent event) {
        Server server = listServers.getSelectionModel().getSelectedItem();
        if(server == null) {
            return;
        }

        // Remembered before connecting, so the list opens on this server next time even if the
        // connection fails.
        currentServer = server;
        saveSettings();

        // Same path as PezarFX takes for a saved server: the server is made active first so that
        // the residents request goes to it, and loading the residents checks the connection.
        tenantContext.setActiveServer(new rs.rensania.pezar.context.data.Server(server.getUrl(), server.getName(), server.getLocale()));

        restTaskFactory.createTask(client -> {
            return client.getResources(server.getUrl() + "/" + "residents", Resident.class).getContent();
        })
        .whenDone(residents -> {
            // Copied into a new list before it is handed to the tenant context.
            tenantContext.setResidents(residents.stream().collect(Collectors.toList()));

            fxmlTaskFactory.createTask(LoginViewController.class).output(server).whenDone(v -> {
                // The screen is cleared only after the login view has loaded, so a failed load
                // leaves this view shown.
                uiCommands.clearScreen().execute();
                uiCommands.displayContent(v.getView()).in(DisplayContent.TargetContainer.Screen).closable(false).execute();
            }).execute();
        })
        // A server that does not answer gets the error dialog and this view stays.
        .ifFailed(ex -> exceptionHandler.handle(ex))
        .execute();
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // -1 when nothing is stored. An index out of range leaves no current server.
        int serverIndex = localSettingsMgr.getSettings().getInteger("current-server", -1);
        if(serverIndex >= 0 && serverIndex < getServers().size()) {
            currentServer = getServers().get(serverIndex);
        }

        listServers.setItems(getServers());
        listServers.setCellFactory(list -> new ListCell<Server>() {
            @Override
            protected void updateItem(Server item, boolean empty) {
                super.updateItem(item, empty);

                // Cells are reused, so an empty cell must clear its text.
                if(item == null || empty) {
                    setText(null);
                }
                else {
                    setText(item.getName() + " (" + item.getUrl() + ")");
                }
            }
        });

        // The fields always show the selected server; no selection clears them.
        listServers.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            lblMessage.setVisible(false);
            txtName.setText(newValue != null ? newValue.getName() : null);
            txtUrl.setText(newValue != null ? newValue.getUrl() : null);
            txtLocale.setText(newValue != null ? newValue.getLocale() : null);
        });

        listServers.setOnMouseClicked(e -> {
            if(e.getClickCount() == 2) {
                // No event is passed; onConnect does not read it.
                onConnect(null);
            }
        });
        ControlUtil.executeOnEnter(listServers, () -> onConnect(null));

        // Connect is enabled only while a server is selected.
        btnConnect.disableProperty().bind(listServers.getSelectionModel().selectedItemProperty().isNull());

        // Opens on the current server, else on the first, so the fields are filled; an empty list
        // leaves them blank.
        if(currentServer != null) {
            listServers.getSelectionModel().select(currentServer);
        }
        else if(!getServers().isEmpty()) {
            listServers.getSelectionModel().select(0);
        }
    }

    private ObservableList<Server> getServers() {
        return localSettingsMgr.getSettings().getServers();
    }

    /**
     * Saving sorts the servers by id, so the index of the current server is taken after the first
     * save and written with the second.
     */
    private void saveSettings() {
        localSettingsMgr.saveSettings();
        localSettingsMgr.getSettings().put("current-server", getServers().indexOf(currentServer));
        localSettingsMgr.saveSettings();
    }
}

/*
 * Login screen: checks that both fields are filled, then locks the UI while the login service
 * works. On success it stores the user name on the injected Server settings, and the password only
 * when remember-me is ticked. On load it fills the fields from those settings, ticks remember-me
 * when both are stored, and shows a round logo for each resident that has a "logo" link. postLoad
 * then moves focus to the first field that still needs input. A separate action replaces the whole
 * screen with the server list view.
 */
package rs.rensania.pezar.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.shape.Circle;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.fxml.FXMLTaskFactory;
import rs.rensania.fxml.PostLoad;
import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.fxml.annotation.Input;
import rs.rensania.pezar.commands.DisplayContent;
import rs.rensania.pezar.commands.UICommands;
import rs.rensania.pezar.context.LogInService;
import rs.rensania.pezar.context.TenantContext;
import rs.rensania.pezar.factory.field.util.ControlUtil;
import rs.rensania.pezar.settings.Server;

@FXMLView("/fxml/LoginView.fxml")
public class LoginViewController implements Initializable, PostLoad {
    @FXML private TextField   txtUsername;
    @FXML private PasswordField txtPassword;
    @FXML private CheckBox    cbRememberMe;
    @FXML private Button      btnLogIn;
    @FXML private Label       lblMessage;
    @FXML private FlowPane    pnlLogo;

    @Autowired private FXMLTaskFactory fxmlTaskFactory;
    @Autowired private UICommands uiCommands;
    @Autowired private LogInService loginService;
    @Autowired private TenantContext tenantContext;

    @Input private Server server;

    @FXML
    public void login(ActionEvent event) {
        // StringUtils.isEmpty treats null and "" alike; if either value is missing, the message
        // shows and the service is not called.
        if(StringUtils.isEmpty(txtUsername.getText()) || StringUtils.isEmpty(txtPassword.getText())) {
            lblMessage.setVisible(true);
            return;
        }

        lblMessage.setVisible(false);
        // The UI stays locked until a handler callback unlocks it, which is why both onSuccess and
        // onFail call unLockUI.
        uiCommands.lockUI().execute();

        loginService.login(txtUsername.getText(), txtPassword.getText(),
            new LogInService.LoginHandler() {
                @Override
                public void onSuccess() {
                    uiCommands.unLockUI().execute();
                    lblMessage.setVisible(false);

                    server.setUserName(txtUsername.getText());

                    if(cbRememberMe.isSelected()) {
                        server.setPassword(txtPassword.getText());
                    }
                    else {
                        server.setPassword(null);
                    }
                }

                @Override
                public void onFail() {
                    uiCommands.unLockUI().execute();
                    // A failed login drops any stored password, so setServer won't prefill it next
                    // time.
                    server.setPassword(null);
                    lblMessage.setVisible(true);
                }
            }
        );
    }

    @FXML
    public void onServerList(ActionEvent event) {
        // Once the server list view loads, the screen is cleared and the view is shown as its
        // only, non-closable content.
        fxmlTaskFactory.createTask(ServersViewController.class).whenDone(vp -> {
            uiCommands.clearScreen().execute();
            uiCommands.displayContent((Parent) vp.getView()).in(DisplayContent.TargetContainer.Screen).closable(false).execute();
        }).execute();
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        ControlUtil.transferFocusOnArrowKeys(txtUsername, txtPassword);
        ControlUtil.transferFocusOnEnter(txtUsername, txtPassword);

        // Unticking remember-me clears the stored password at once, without waiting for a login.
        cbRememberMe.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if(!newValue) {
                server.setPassword(null);
            }
        });

        setServer();
    }

    @Override
    public void postLoad() {
        // Example: a stored user name with no password focuses the password field; with both
        // stored, focus ends on the login button.
        if(!StringUtils.isEmpty(txtUsername.getText())) {
            txtPassword.requestFocus();
        }
        else {
            txtUsername.requestFocus();
        }

        if(StringUtils.isEmpty(txtPassword.getText()) || StringUtils.isEmpty(txtUsername.getText())) {
            return;
        }

        btnLogIn.requestFocus();
    }

    private void setServer() {
        String userName = server.getUserName();
        String password = server.getPassword();



        if(!StringUtils.isEmpty(userName)) {
            txtUsername.setText(userName);
        }

        if(!StringUtils.isEmpty(password)) {

        }

        txtPassword.setText(password);

        // Remember-me is ticked only when both values were stored, matching how onSuccess saves
        // the password.
        if(! StringUtils.isEmpty(userName) && ! StringUtils.isEmpty(password)) {
            cbRememberMe.setSelected(true);
        }

        tenantContext.getResidents().stream().forEach(r -> {
            if(r.hasLink("logo")) {
                // Each logo is scaled to fit 100 by 100 keeping its ratio, inside a 95 by 95 pane
                // clipped to a circle of radius 46 centred at 50, 50.
                ImageView image = new ImageView(r.getLink("logo").getHref());
                image.setFitWidth(100);
                image.setFitHeight(100);
                image.setPreserveRatio(true);
                image.setSmooth(true);
                image.setCache(true);

                BorderPane p = new BorderPane();
                p.getStyleClass().add("logo-view");
                p.setPrefHeight(95);
                p.setPrefWidth(95);
                p.setCenter(image);

                Circle circle = new Circle(50, 50, 46);
                p.setClip(circle);

                pnlLogo.getChildren().add(p);
            }
        });
    }
}

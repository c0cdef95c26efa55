/*
 * Binds the party browser view, wrapped in a lockable pane, to the behaviour inherited from
 * EBrowserController, and adds the onAnalytics, onAsc and onDesc handlers that the view can
 * reference.
 */
package rs.rensania.pezar.controller.browser;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;

import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.pezar.custom.LockablePaneWrapper;

/**
 * Party browser controller is extension for default entity browser.
 *
 * @see EBrowserController
 */
@FXMLView(
    value = "/fxml/browser/PartyBrowserView.fxml",
    wrappers = LockablePaneWrapper.class)
public class PartyBrowserController extends EBrowserController {

    @FXML
    public void onAnalytics(ActionEvent event) {

    }

    @FXML
    public void onAsc(ActionEvent event) {

    }

    @FXML
    public void onDesc(ActionEvent event) {

    }
}

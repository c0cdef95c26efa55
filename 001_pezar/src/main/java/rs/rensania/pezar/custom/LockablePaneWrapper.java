/*
 * Spring-injected wrapper that places a node inside a LockablePane built with the injected
 * accelerator and focus services. It sets the localized "msg.please-wait" text as the overlay
 * message.
 */
package rs.rensania.pezar.custom;

import javafx.scene.Node;

import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.fxml.LocaleContext;
import rs.rensania.fxml.Wrapper;
import rs.rensania.pezar.context.AcceleratorService;
import rs.rensania.pezar.context.FocusService;

public class LockablePaneWrapper implements Wrapper<LockablePane> {

	@Autowired
	private AcceleratorService acceleratorService;

	@Autowired
	private FocusService focusService;
	
	@Autowired
	private LocaleContext localeCtx;

	@Override
	public LockablePane wrap(Node node) {
		LockablePane lockablePane = new LockablePane(node, acceleratorService, focusService);
		lockablePane.setMessage(localeCtx.getMessage("msg.please-wait"));
		return lockablePane;
	}

}

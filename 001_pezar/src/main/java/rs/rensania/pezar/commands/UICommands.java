/*
 * Fluent entry point for UI commands. Each method asks its own UICommandFactory for a fully wired
 * command and, where it takes an argument, presets that argument through the command's builder
 * method. Callers then chain more settings and call execute, as in
 * showNotification().withText("%key").success().execute().
 */
package rs.rensania.pezar.commands;

import com.google.common.eventbus.EventBus;

import javafx.scene.Node;

import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

import rs.rensania.pezar.features.UIFeature;

public class UICommands {
	private UICommandFactory factory;

	/**
	 * The factory is private to this instance and keeps the given bus, so every command it makes
	 * posts to that bus.
	 */
	public UICommands(EventBus eventBus, AutowireCapableBeanFactory beanFactory) {
		factory = new UICommandFactory(eventBus, beanFactory);
	}

	public AddFeature addFeature(UIFeature feature) {
		return factory.createCommand(AddFeature.class).feature(feature);
	}

	public DisplayContent displayContent(Node content) {
		return factory.createCommand(DisplayContent.class).content(content);
	}

	public PopContent popContent() {
		return factory.createCommand(PopContent.class);
	}

	public ClearFeatures clearFeatures() {
		return factory.createCommand(ClearFeatures.class);
	}

	public LockUI lockUI() {
		return factory.createCommand(LockUI.class);
	}

	/**
	 * Returns the UnlockUI command; it does nothing until execute posts it.
	 */
	public UnlockUI unLockUI() {
		return factory.createCommand(UnlockUI.class);
	}

	public OpenBrowser openBrowser(String browserId) {
		return factory.createCommand(OpenBrowser.class).withBrowserId(browserId);
	}

	public ClearScreen clearScreen() {
		return factory.createCommand(ClearScreen.class);
	}

	public ShowNotification showNotification() {
		return factory.createCommand(ShowNotification.class);
	}

	public ShowAlert showAlert() {
		return factory.createCommand(ShowAlert.class);
	}

	public <T> ShowDialog<T> showDialog(Class<T> valueClass) {
		return factory.createCommand(ShowDialog.class).withValueClass(valueClass);
	}

	public RemoveView removeView(Node view) {
		return factory.createCommand(RemoveView.class).withView(view);
	}

}

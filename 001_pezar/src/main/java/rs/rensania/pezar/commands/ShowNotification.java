/*
 * Builds and shows a ControlsFX popup notification over the main screen through a fluent chain.
 * UICommands.showNotification creates the command with its locale context and screen autowired.
 * The with*, asClosable and severity methods then fill its fields, and execute reads them once to
 * build the popup. Text and title that start with % are message keys, resolved at execute time in
 * the locale in force then. The command is never posted on the event bus.
 */
package rs.rensania.pezar.commands;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.util.Duration;

import org.controlsfx.control.Notifications;
import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.fxml.LocaleContext;
import rs.rensania.pezar.custom.screen.Screen;
import rs.rensania.pezar.factory.GlyphFactory;

public class ShowNotification extends UICommand {
	private final static String NAME = "show-notification";


	@Autowired
	private LocaleContext localeContext;
	@Autowired
	private Screen screen;

	/**
	 * Either may be a literal or a %key; a null is handed to the popup unchanged.
	 */
	private String title, text;
	private Node graphic;

	/**
	 * These defaults give a popup that hides after five seconds at the bottom right with no close
	 * button.
	 */
	private Duration hideAfterDuration = Duration.seconds(5);
	private Pos position = Pos.BOTTOM_RIGHT;
	private boolean closable;
	private Object[] textArgs, titleArgs;


	@Override
	void validate() {
	}

	@Override
	String getName() {
		return NAME;
	}

	@Override
	public void execute() {
		String text = getText(), title = getTitle();
		// The % is dropped and the key is looked up with the stored args: withText("%saved", name)
		// gives getMessage("saved", [name]). The title is resolved the same way.
		if (text != null && text.startsWith("%"))
			text = localeContext.getMessage(text.substring(1, text.length()), getTextArgs());
		if (title != null && title.startsWith("%"))
			title = localeContext.getMessage(title.substring(1, title.length()), getTitleArgs());
		Notifications n = Notifications.create().graphic(getGraphic()).hideAfter(getHideAfterDuration()).owner(screen).position(getPosition())
				.text(text).title(title);
		// closable stays false unless asClosable was called, so by default the close button is
		// removed.
		if (!isClosable())
			n.hideCloseButton();
		n.show();
		// Passing false still runs validation and the debug log in UICommand, but skips posting
		// this command on the event bus.
		super.execute(false);
	}

	public ShowNotification withTitle(String title, Object... args) {
		this.title = title;
		this.titleArgs = args;
		return this;
	}

	public ShowNotification withText(String text, Object... args) {
		this.text = text;
		this.textArgs = args;
		return this;
	}

	public ShowNotification withPosition(Pos pos) {
		this.position = pos;
		return this;
	}

	/**
	 * The graphic is used as GlyphFactory returns it, without the style reset that the severity
	 * presets apply.
	 */
	public ShowNotification withGlyph(String glyphCode) {
		this.graphic = GlyphFactory.createGlyph(glyphCode);
		return this;

	}

	public ShowNotification withDuration(int seconds) {
		this.hideAfterDuration = Duration.seconds(seconds);
		return this;
	}

	public ShowNotification withDuration(Duration duration) {
		this.hideAfterDuration = duration;
		return this;
	}

	public ShowNotification asClosable() {
		this.closable = true;
		return this;
	}

	public ShowNotification success() {
		FontAwesomeIconView graphic = new FontAwesomeIconView(FontAwesomeIcon.CHECK_CIRCLE);
		graphic.setFill(Color.GREEN);
		setGraphic(graphic);
		return this;
	}

	public ShowNotification error() {
		FontAwesomeIconView graphic = new FontAwesomeIconView(FontAwesomeIcon.TIMES_CIRCLE);
		graphic.setFill(Color.RED);
		setGraphic(graphic);
		return this;
	}

	public ShowNotification warning() {
		FontAwesomeIconView graphic = new FontAwesomeIconView(FontAwesomeIcon.WARNING);
		graphic.setFill(Color.YELLOW);
		setGraphic(graphic);
		return this;
	}

	public ShowNotification info() {
		FontAwesomeIconView graphic = new FontAwesomeIconView(FontAwesomeIcon.EXCLAMATION_CIRCLE);
		graphic.setFill(Color.BLUE);
		setGraphic(graphic);
		return this;
	}

	/**
	 * Used by the four severity presets: it removes every style class and sets an inline glyph
	 * size of 100, so no class-based style applies and only the caller's fill and this size
	 * remain.
	 */
	private void setGraphic(Node graphic) {
		graphic.getStyleClass().clear();
		graphic.setStyle("-glyph-size: 100");
		this.graphic = graphic;
	}

	public Node getGraphic() {
		return graphic;
	}

	public Duration getHideAfterDuration() {
		return hideAfterDuration;
	}

	public Pos getPosition() {
		return position;
	}

	public String getText() {
		return text;
	}

	public Object[] getTextArgs() {
		return textArgs;
	}

	public String getTitle() {
		return title;
	}

	public Object[] getTitleArgs() {
		return titleArgs;
	}

	public boolean isClosable() {
		return closable;
	}

	@Override
	public String toString() {
		return super.toString() + "[title=" + title + ", text=" + text + ", hideAfterDuration=" + hideAfterDuration + ", position=" + position
				+ "]";
	}
}

/*
 * Guava EventBus subscriber that shows a ControlsFX notification, owned by the screen, for each
 * ShowNotification posted. Text and title starting with % are translated through the locale
 * context with their own arguments.
 */
package rs.rensania.pezar.context;

import com.google.common.eventbus.Subscribe;

import org.controlsfx.control.Notifications;

import rs.rensania.fxml.LocaleContext;
import rs.rensania.pezar.commands.ShowNotification;
import rs.rensania.pezar.custom.screen.Screen;

public class NotificationService {

  private Screen screen;
  private LocaleContext localeContext;
  
  public NotificationService(Screen screen, LocaleContext localeContext) {
    this.screen = screen;
    this.localeContext = localeContext;
  }
  
  @Subscribe
  private void showNotification(ShowNotification ntf) {

    String text = ntf.getText();
    String title = ntf.getTitle();

    // da li treba translate?
    if (text != null && text.startsWith("%")) {
      // "%saved" is looked up as "saved". Only the marker is dropped and no trimming is done, so
      // "% saved" keeps its space.
      text = localeContext.getMessage(text.substring(1, text.length()), ntf.getTextArgs());
    }
    if (title != null && title.startsWith("%")) {
      title = localeContext.getMessage(title.substring(1, title.length()), ntf.getTitleArgs());
    }

    Notifications n = Notifications.create()
        .graphic(ntf.getGraphic())
        .hideAfter(ntf.getHideAfterDuration())
        .owner(screen)
        .position(ntf.getPosition())
        .text(text)
        .title(title);

    // The close button is hidden only for notifications marked as not closable.
    if (!ntf.isClosable()) {
      n.hideCloseButton();
    }

    n.show();
  }

}

/*
 * Turns a key into display text: a key starting with % is looked up in the locale context with its
 * arguments, and any other string is returned as is.
 */
package rs.rensania.pezar.context;

import rs.rensania.fxml.LocaleContext;

public class MessageService {

  private LocaleContext localeCtx;
  
  public MessageService(LocaleContext localeCtx) {
    this.localeCtx = localeCtx;
  }
  
  public String getMessage(String key, Object...args) {
    
    if (key == null) {
      return null;
    }
    
    // sifra
    if (key.startsWith("%")) {
      // "% title" becomes key "title": substring drops the marker and trim removes the spaces
      // after it.
      return localeCtx.getMessage(key.substring(1).trim(), args);
    } 
    // vrednost
    return key;
  }
  
}

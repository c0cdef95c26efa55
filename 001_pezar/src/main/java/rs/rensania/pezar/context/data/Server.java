/*
 * Read-only holder for a server's URL, display name and locale; toString prints only the URL and
 * locale.
 */
package rs.rensania.pezar.context.data;

public class Server {
    private String url;
    private String name;
    private String locale;

    public Server(String url, String name, String locale) {
        this.url = url;
        this.name = name;
        this.locale = locale;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getLocale() {
        return locale;
    }

    @Override
    public String toString() {
        return "Server [url=" + url + ", locale=" + locale + "]";
    }
}

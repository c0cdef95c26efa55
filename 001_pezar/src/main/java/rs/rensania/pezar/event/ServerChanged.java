/*
 * Event object carrying a Server value, set once at construction and then only read through
 * getServer.
 */
package rs.rensania.pezar.event;

import rs.rensania.pezar.context.data.Server;

public class ServerChanged
{
    private Server serverMetaData;

    public ServerChanged(Server serverMetaData) {
        this.serverMetaData = serverMetaData;
    }

    public Server getServer() {
        return serverMetaData;
    }
}

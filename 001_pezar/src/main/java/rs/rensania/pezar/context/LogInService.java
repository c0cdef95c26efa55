/*
 * Logs a user in on a background JavaFX task. The task authenticates through the REST context and
 * then refreshes user data. When a handler is given, success fetches the account's residents,
 * connects the websocket, picks the default resident's tenant, calls the handler and posts
 * UserLoggedIn. The username field is shared state: login sets it, the websocket callbacks and
 * logout read it, and logout clears it. logout ends the session by resetting the template, sending
 * LOG_OUT, dropping the account-change subscription, disconnecting and posting UserLoggedOut.
 */
package rs.rensania.pezar.context;

import com.google.common.eventbus.EventBus;

import java.util.Collection;
import java.util.stream.Collectors;

import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.oauth2.client.resource.OAuth2AccessDeniedException;

import rs.rensania.datarest.client.RestContext;
import rs.rensania.datarest.task.RestTaskFactory;
import rs.rensania.pezar.beans.Resident;
import rs.rensania.pezar.commons.message.AccountChangeNotification;
import rs.rensania.pezar.commons.message.UserStatusNotification;
import rs.rensania.pezar.event.TenantChanged;
import rs.rensania.pezar.event.UserLoggedIn;
import rs.rensania.pezar.event.UserLoggedOut;
import rs.rensania.pezar.exception.ExceptionHandlerImpl;
import rs.rensania.pezar.websocket.WebSocketService;

public class LogInService {

    private static Logger logger = LoggerFactory.getLogger(UserService.class);

    @Autowired
    private TenantContext tenantContext;
    @Autowired
    private RestContext restTemplateContext;
    @Autowired
    private ExceptionHandlerImpl exceptionHandler;
    @Autowired
    private RestTaskFactory restTaskFactory;
    @Autowired
    private UserService userService;
    @Autowired
    private EventBus eventBus;
    @Autowired
    private WebSocketService webSocketService;

    /**
     * Set at the start of login, before authentication succeeds, and cleared by logout, which does
     * nothing while this is null.
     */
    private String username;

    public void login(String username, String password, LoginHandler handler) {
        // Stored before the task runs, so it already holds the name while authentication is still
        // in progress.
        this.username = username;

        // call() runs on the thread started below. If login throws, the task goes to the failed
        // state and refreshUserData is not reached.
        Task<Void> t = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                // attempt log in
                restTemplateContext.login(username, password);
                // user data
                userService.refreshUserData(username);
                return null;
            }
        };

        // Without a handler no callbacks are attached. The residents request, websocket setup and
        // UserLoggedIn event are then skipped, and only authentication and the user data refresh
        // happen.
        if (handler != null) {

            // JavaFX runs this on the FX application thread after call() returns. The residents
            // request is a second asynchronous task started from here.
            t.setOnSucceeded(e -> {
                logger.info("User logged in: " + username);
                // residents
                restTaskFactory
                        .createTask(
                                client -> client.getResources(client.pathBuilder().base().slash("account/residents").get(), Resident.class).getContent())
                        .whenDone(residents -> {
                            // configure ws
                            configureWebSocket(tenantContext.getActiveServer().get().getUrl());
                            // The tenant is set before the handler and the UserLoggedIn listeners
                            // run, so they can read the active resident and year.
                            handleResidents(residents);
                            handler.onSuccess();
                            eventBus.post(new UserLoggedIn(username));
                        }).execute();
            });

            t.setOnFailed(e -> {
                // Access denied is reported to the handler as a failed login. Any other exception
                // goes to the shared exception handler, and onFail is not called.
                if (t.getException() instanceof OAuth2AccessDeniedException) {
                    logger.info(String.format("Login failed for user '%s'. Access denided.", username));
                    handler.onFail();
                } else {
                    logger.info(String.format("Login failed for user '%s' because of an unexpected error.", username));
                    exceptionHandler.handle(t.getException());
                }
            });
        }

        // A non-daemon thread, so the JVM keeps running until call() returns.
        Thread t1 = new Thread(t);
        t1.setDaemon(false);
        t1.start();
    }

    /**
     * Only the first resident flagged as default is used. If none is flagged, the tenant context
     * is left untouched, including its resident list.
     */
    private void handleResidents(Collection<Resident> residents) {
        residents.stream().filter(r -> r.isDefaultResident()).findFirst().ifPresent(r -> {
            // Sorts that resident's years in place in descending order, e.g. 5, 7, 6 becomes 7, 6,
            // 5, so get(0) below picks the highest. get(0) needs at least one year.
            r.getYears().sort((o1, o2) -> {
                return -o1.compareTo(o2);
            });
            // Copies all residents into a new list, not only the default one.
            tenantContext.setResidents(residents.stream().collect(Collectors.toList()));
            tenantContext.setTenant(r.getResidentId(), r.getYears().get(0));
        });
    }

    private void configureWebSocket(String serverUrl) {
        // The callback handed to connect sends the LOG_IN status and subscribes to account-change
        // notifications. Both use the username field.
        webSocketService.connect(serverUrl, () -> {

            // send login info
            webSocketService.sendUserStatus(new UserStatusNotification(username, UserStatusNotification.Status.LOG_IN));
            // subscribe to account change notifications
            webSocketService.getNotificationHandler()
                    .registerDestination("/topic/notifications-account-changed", AccountChangeNotification.class).createSubscription().onPayloadRecieved(notif -> {
                        // A USER change refreshes user data only when its id equals the logged-in
                        // username. A ROLE change parses the id as a long and compares it with the
                        // active role; on a match it reposts the current resident and year as
                        // TenantChanged so listeners reload. A non-numeric id makes parseLong
                        // throw.
                        if (notif.getChange() == AccountChangeNotification.Change.USER) {
                            if (username.equals(notif.getId())) {
                                userService.refreshUserData(username);
                            }
                        } else if (notif.getChange() == AccountChangeNotification.Change.ROLE) {
                            if (userService.getActiveRole().getRoleId() == Long.parseLong(notif.getId())) {
                                TenantChanged evt = new TenantChanged();
                                evt.setResidentId(tenantContext.getActiveResident().get().getResidentId());
                                evt.setYear(tenantContext.getActiveYear());
                                eventBus.post(evt);
                            }
                        }
                    });
        });
    }

    public void logout() {
        if (username == null) {
            return;
        }
        // The LOG_OUT status is sent before the sessions are disconnected. username is cleared
        // last so the message and the event still carry it.
        restTemplateContext.resetTemplate();
        logger.info("User logged out: " + username);
        webSocketService.sendUserStatus(new UserStatusNotification(username, UserStatusNotification.Status.LOG_OUT));
        // remove subscription
        webSocketService.getNotificationHandler().unregisterDestination("/topic/notifications-account-changed");
        webSocketService.disconnectSessions();
        eventBus.post(new UserLoggedOut(username));
        username = null;
    }

    /**
     * Login callbacks, invoked on the FX thread. onSuccess runs after residents and tenant are
     * set; onFail runs only for access denied.
     */
    public static interface LoginHandler {

        void onSuccess();

        void onFail();
    }
}

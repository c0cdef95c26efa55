/*
 * Reacts to application life-cycle events delivered through the Guava EventBus: tenant change,
 * logout, server change and user status. When the tenant change brings a new resident, it swaps
 * the scene's stylesheets and fonts for that resident's resources, reloads parameters and
 * features, then rebuilds the main view and modules. A second subscriber to the same event moves
 * the WebSocket subscriptions to the new resident's topics. A server change resets the stylesheets
 * to the server defaults, and logout shows the login view for the active server.
 */
package rs.rensania.pezar.context;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.text.Font;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;

import rs.rensania.datarest.client.ResourceEntity;
import rs.rensania.datarest.context.RepositoryFXContext;
import rs.rensania.datarest.fx.RepositoryFXEvent;
import rs.rensania.datarest.task.RestTaskFactory;
import rs.rensania.fxml.FXMLTaskFactory;
import rs.rensania.fxml.LocaleContext;
import rs.rensania.pezar.beans.AbstractEntity;
import rs.rensania.pezar.beans.Resident;
import rs.rensania.pezar.commands.DisplayContent;
import rs.rensania.pezar.commands.UICommands;
import rs.rensania.pezar.commons.message.DataChangedNotification;
import rs.rensania.pezar.commons.message.ModelChangedNotification;
import rs.rensania.pezar.commons.message.UIUpdateNotification;
import rs.rensania.pezar.commons.message.UserStatusNotification;
import rs.rensania.pezar.controller.LoginViewController;
import rs.rensania.pezar.controller.MainViewController;
import rs.rensania.pezar.event.ServerChanged;
import rs.rensania.pezar.event.TenantChanged;
import rs.rensania.pezar.event.UserLoggedOut;
import rs.rensania.pezar.fxml.factory.LocaleContextImpl;
import rs.rensania.pezar.settings.LocalSettingsManager;
import rs.rensania.pezar.settings.Server;
import rs.rensania.pezar.websocket.WebSocketService;

/**
 * Part of performing various actions during application life cycle 
 */
public class AppService{

	@Autowired
	private UICommands uiCommands;
	@Autowired
	private FXMLTaskFactory fxmlTaskFactory;
	
	@Autowired
	private Scene scene;
	
	@Autowired
	private TenantContext tenantContext;
	@Autowired
	private LocaleContext localeContext;
	@Autowired
	private LocalSettingsManager localSettings;
	@Autowired
	private UserService userSession;
	
	@Autowired
	private WebSocketService webSocketService;
	@Autowired
	private RestTaskFactory restTaskFactory;
	
	@Autowired
	private RepositoryFXContext repositoryFxContext;
	@Autowired
	private UIFeatureService featureService;
	
	@Autowired
	private EventBus eventBus;
	
	@Autowired
	private ModuleService moduleService;
	
	@Autowired
	private LogInService loginService;
	
	
	@Autowired
	private ParameterService paramService;
	
	
	@Subscribe
	private void tenantChanged(TenantChanged event){
		// Runs on every tenant change, before the resident check, so a change that keeps the same
		// resident still discards the cached repositories.
		repositoryFxContext.reset();
		((LocaleContextImpl)localeContext).setTenantContext(tenantContext);
		if(!event.isResidentChanged()) return;
		// Finds the new resident by id among the tenant's residents; get() throws
		// NoSuchElementException when no id matches.
		Resident r = tenantContext.getResidents().stream()
			.filter(res -> res.getResidentId().equals(event.getResidentId())).findFirst().get();
		// The steps are nested so they run in order: stylesheets are replaced, then fonts are
		// loaded, and only then are parameters, features and the main view loaded, so the view
		// renders with the resident's styles.
		r.relatedEntities("stylesheets", ResourceEntity.class).get(stylesheets ->{
			scene.getStylesheets().clear();
			stylesheets.forEach(stylesheet -> {
				scene.getStylesheets().add(stylesheet.getId().getHref());
			});
			r.relatedEntities("fonts", ResourceEntity.class).get(fonts -> {
				fonts.forEach(font -> {
					// Each font is loaded from its resource href; the size 12 only affects the
					// returned Font, while the loaded family becomes usable by name, for example
					// from CSS.
					Font.loadFont(font.getId().getHref(), 12);
				});
				
				paramService.loadParameters();
				featureService.clear();
				featureService.fetchFeatures();
				
				// The main view is built asynchronously; the screen is cleared and the view shown
				// only once the build is done, and modules are initialised after that.
				fxmlTaskFactory.createTask(MainViewController.class)
				.whenDone(v -> {
					uiCommands.clearScreen().execute();
					uiCommands.displayContent((Parent)v.getView())
					.in(DisplayContent.TargetContainer.Screen).closable(false).execute();
					moduleService.initModules();
				}).execute();
			});
		});
	}
	
	@Subscribe
	private void setupDataListener(TenantChanged tenant){
		//reset previous data listeners
		if(tenant.getOldValue() != null){
			// Old topic names are rebuilt from the previous resident id so the exact earlier
			// registrations are removed; on the first tenant there is no old value and nothing is
			// removed.
			webSocketService.getNotificationHandler().unregisterDestination(new StringBuilder("/topic/notifications-data-changed/")
					.append(tenant.getOldValue().getResidentId()).toString());
			webSocketService.getNotificationHandler().unregisterDestination(new StringBuilder("/topic/notifications-model-changed/")
					.append(tenant.getOldValue().getResidentId()).toString());
			webSocketService.getNotificationHandler().unregisterDestination(new StringBuilder("/topic/notifications-params-changed/")
					.append(tenant.getOldValue().getResidentId()).toString());
			webSocketService.getNotificationHandler().unregisterDestination("/topic/notifications-uiupdate");
		}
		
		//new listeners
		webSocketService.getNotificationHandler().registerDestination(new StringBuilder("/topic/notifications-data-changed/")
				.append(tenant.getResidentId()).toString(), DataChangedNotification.class)
		.createSubscription().onPayloadRecieved(notif ->{
			//ignore changes made by the current user
			if(notif.getUserName().equals(userSession.getUsername())){
				return;
			}
			// Notifications whose descriptor has no repository in the context are dropped.
			repositoryFxContext.findRepositoryFX(notif.getDescriptor()).ifPresent(repo ->{
				//fetch refreshed object from server
				if(notif.getChange() == DataChangedNotification.Change.UPDATE){
					// The entity is fetched again from the detail link without locking the UI, and
					// listeners get the fresh copy in a REFRESH event.
					restTaskFactory.createTask(client -> client.getSingle(notif.getDetail(), repo.getEntityClass()))
							.lockUI(false).whenDone(entity -> {
								repo.triggerEvents(new RepositoryFXEvent(RepositoryFXEvent.REFRESH, entity));
							}).execute();
				}else if(notif.getChange() == DataChangedNotification.Change.DELETE){
					
					// A deleted entity cannot be fetched, so DELETE_OK carries a bare
					// AbstractEntity whose only content is a self link to the detail URL.
					AbstractEntity e = new AbstractEntity();
					e.add(new Link(notif.getDetail(), "self"));
					repo.triggerEvents(new RepositoryFXEvent(RepositoryFXEvent.DELETE_OK, e));
				}
			});
		});
		
		webSocketService.getNotificationHandler().registerDestination(new StringBuilder("/topic/notifications-model-changed/")
				.append(tenant.getResidentId()).toString(), ModelChangedNotification.class)
		.createSubscription().onPayloadRecieved(payload -> {
			// Reloads everything a resident switch does except styles and fonts. The payload is
			// reposted on the EventBus only after the new main view and modules exist.
			paramService.loadParameters();
			repositoryFxContext.reset();
			featureService.clear();
			featureService.fetchFeatures();
			fxmlTaskFactory.createTask(MainViewController.class)
			.whenDone(v -> {
				uiCommands.clearScreen().execute();
				uiCommands.displayContent((Parent)v.getView()).in(DisplayContent.TargetContainer.Screen).closable(false).execute();
				moduleService.initModules();
				eventBus.post(payload);
			}).execute();
		});
		
		// This topic is decoded as ModelChangedNotification, but the payload itself is not read;
		// any message simply reloads the parameters.
		webSocketService.getNotificationHandler().registerDestination(new StringBuilder("/topic/notifications-params-changed/")
				.append(tenant.getResidentId()).toString(), ModelChangedNotification.class)
		.createSubscription().onPayloadRecieved(payload -> {
			paramService.loadParameters();
		});
		
		// Not resident-specific, but unregistered above like the others, so only one subscription
		// stays.
		webSocketService.getNotificationHandler().registerDestination("/topic/notifications-uiupdate", UIUpdateNotification.class)
		.createSubscription().onPayloadRecieved(payload -> {
			// Only RESIDENTS updates are acted on: the account's resident list is fetched again
			// and replaces the list in the tenant context.
			if(payload.getPart() == UIUpdateNotification.UpdatePart.RESIDENTS){
				restTaskFactory.createTask(client -> client.getResources(
						client.pathBuilder().base().slash("account/residents").get(),
						Resident.class)).whenDone(residents -> {
							tenantContext.setResidents(residents.getContent());
						}).execute();
			}
		});
	}
	
	@Subscribe
	private void userLoggedOut(UserLoggedOut event){
		// Matches the saved server by URL against the active server; both get() calls throw if
		// there is no active server or no saved match. The match is handed to the login view as
		// its output.
		Server server = localSettings.getSettings().getServers().stream().filter(s -> 
			s.getUrl().equals(tenantContext.getActiveServer().get().getUrl())).findFirst().get();
		fxmlTaskFactory.createTask(LoginViewController.class).output(server)
		.whenDone(v -> {
			uiCommands.clearScreen().execute();
			uiCommands.displayContent((Parent)v.getView()).closable(false).in(DisplayContent.TargetContainer.Screen).execute();
			// The tenant context is reset only after the login view has replaced the screen.
			tenantContext.reset();
		}).execute();
	}
	
	@Subscribe
	private void serverChanged(ServerChanged event){
		// For a server URL U, the two sheets are U + "/residents/default/resources/css/" +
		// "pezar-fx.css" and the same path ending in "modena-dark.css". They are added in that
		// order, so the second wins where rules conflict. A null URL becomes the text "null".
		String cssLocation = new StringBuilder(String.valueOf(event.getServer().getUrl())).append("/residents/default/resources/css/").toString();
		scene.getStylesheets().clear();
		scene.getStylesheets().add(new StringBuilder(cssLocation).append("pezar-fx.css").toString());
		scene.getStylesheets().add(new StringBuilder(cssLocation).append("modena-dark.css").toString());
	}
	
	
	@Subscribe
	private void userStatusNotification(UserStatusNotification notification){
		// Only a LOG_IN status naming this session's user leads to logout; other statuses and
		// other users are ignored.
		if(notification.getStatus() == UserStatusNotification.Status.LOG_IN &&
				notification.getUsername().equals(userSession.getUsername())){
			loginService.logout();
		}
	}
}

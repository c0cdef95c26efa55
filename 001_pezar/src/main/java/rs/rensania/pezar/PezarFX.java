/*
 * Starts the JavaFX desktop client on a Spring annotation context, restores the window's saved
 * size and maximized state, and then picks the first screen. With a saved server index, it makes
 * that server active and loads its residents to check the connection. On success it logs in with
 * the saved credentials, or shows the login view if they are missing. If the load fails, or no
 * server is saved, it shows the servers view. stop writes the window geometry back and logs out,
 * reading the context that start created, so start must have run first.
 */
package rs.rensania.pezar;

import java.util.stream.Collectors;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.stage.Stage;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import rs.rensania.datarest.task.RestTaskFactory;
import rs.rensania.fxml.FXMLTaskFactory;
import rs.rensania.pezar.beans.Resident;
import rs.rensania.pezar.commands.DisplayContent;
import rs.rensania.pezar.commands.UICommands;
import rs.rensania.pezar.config.DataRestFXMLConfig;
import rs.rensania.pezar.config.PezarFXConfiguration;
import rs.rensania.pezar.context.LogInService;
import rs.rensania.pezar.context.TenantContext;
import rs.rensania.pezar.controller.LoginViewController;
import rs.rensania.pezar.controller.ServersViewController;
import rs.rensania.pezar.settings.LocalSettingsManager;
import rs.rensania.task.ExceptionHandler;

/**
 * JavaFX App
 */
@SpringBootApplication
public class PezarFX extends Application {

    /**
     * Every collaborator is looked up from this context, in start and again in stop.
     */
    private ApplicationContext context;
	private Scene scene;
	private UICommands uiCommands;
	/**
	 * Kept so stop can read the window's final size and maximized state.
	 */
	private Stage stage;

    public static void main(String[] args) {
        // launch creates the Application instance and calls start on the JavaFX application
        // thread.
        launch(args);
    }

    @Override
    public void start(Stage stage) throws Exception {
    	
    	this.stage = stage;
    	
    	// Beans come only from these two configuration classes; nothing here scans for further
    	// components.
    	this.context = new AnnotationConfigApplicationContext(DataRestFXMLConfig.class, PezarFXConfiguration.class);
    	
    	uiCommands = context.getBean(UICommands.class);
    	
    	LocalSettingsManager localSettingsMgr = context.getBean(LocalSettingsManager.class);
    	
    	// The Scene is a bean from the context and is set on the stage before the stage is sized
    	// and shown.
    	this.scene = context.getBean(Scene.class);
    	stage.setScene(scene);
    	
    	// Set stage size        	
        double height = localSettingsMgr.getSettings().getDouble("stage-height", 800D);
        // Defaults give a 1200 by 800 window when no size has been saved.
        double width = localSettingsMgr.getSettings().getDouble("stage-width", 1200D);
        stage.setWidth(width);
        stage.setHeight(height);
        // Width and height are applied first; stop saves them only when the window is not
        // maximized, so they keep the last normal size.
        stage.setMaximized(localSettingsMgr.getSettings().getBoolean("stage-maximized", false));
        
        // The window is shown before any view exists; each view arrives later when its task
        // completes.
        stage.show();
 
        // Add CSS
        scene.getStylesheets().add("css/pezar-fx.css");
        // The dark sheet is added last, so it takes precedence over the app sheet for rules of
        // equal specificity.
        scene.getStylesheets().add("css/modena-dark.css");
                
        var fxmlTaskFactory = context.getBean(FXMLTaskFactory.class);

        // Create root view
        Integer serverIndex = localSettingsMgr.getSettings().getInteger("current-server", -1);
        
        // Check if a current server is saved. If it is, connect to it. If not, show Servers View.
        if(serverIndex != -1) {
        	// A saved index of -1 means no server; any other value must lie within the saved
        	// server list, or get throws IndexOutOfBoundsException.
        	var server = localSettingsMgr.getSettings().getServers().get(serverIndex);
        	        	
        	// The server is made active before the request, so the tenant context already points
        	// at it while residents load.
        	context.getBean(TenantContext.class).setActiveServer(new rs.rensania.pezar.context.data.Server(server.getUrl(), server.getName(), server.getLocale()));
        	
        	
            // Verify server connection by loading residents
	        context.getBean(RestTaskFactory.class).createTask(client -> {
	        	// The URL is the server URL plus "/residents", so a base of U requests
	        	// U/residents; a successful answer counts as a working connection.
	        	return client.getResources(server.getUrl()+"/"+"residents", Resident.class).getContent();
	        })
	        .whenDone(residents -> {    	
	        	// The loaded residents are copied into a list and stored in the tenant context.
	        	context.getBean(TenantContext.class).setResidents(residents.stream().collect(Collectors.toList()));
	        	context.getBean(TenantContext.class).setActiveServer(new rs.rensania.pezar.context.data.Server(server.getUrl(), server.getName(), server.getLocale()));
	        	
	        	// Login - Login View
			    if(StringUtils.isEmpty(server.getUserName())==false && StringUtils.isEmpty(server.getPassword())==false) {
			    	// Reached only when both the saved user name and password are non-empty; the
			    	// UI is locked before the login call starts.
			    	uiCommands.lockUI().execute();
			    	
					context.getBean(LogInService.class).login(server.getUserName(), server.getPassword(), new LogInService.LoginHandler() {

						@Override
						public void onSuccess() {
						}
						// When the saved credentials are rejected, the login view is built with
						// the saved server as output and shown as a non-closable screen.
						@Override
						public void onFail() {

		                    fxmlTaskFactory.createTask(LoginViewController.class).output(server)
		                    .whenDone(v -> {    
		                    	
		                        uiCommands.displayContent(v.getView())
		                        .in(DisplayContent.TargetContainer.Screen)
		                        .closable(false)
		                        .execute();	 
		                    
		                    }).execute();
		                    
						}});
			    	
	            } else {
	            


	                // No saved credentials - Login View
	    		    fxmlTaskFactory.createTask(LoginViewController.class).output(server)
	    		    .whenDone(v -> {    
	    		    	
	                    // With no saved credentials, the screen is cleared before the login view
	                    // replaces it.
	                    uiCommands.clearScreen().execute();
	                    uiCommands.displayContent(v.getView())
	                    .in(DisplayContent.TargetContainer.Screen)
	                    .closable(false)
		                .execute();
	    		    	
	    		    }).execute();	     
			    	
			    }
	
	        })
	        .ifFailed(ex -> {
	        	
                // Servers view
			    fxmlTaskFactory.createTask(ServersViewController.class)
			    .whenDone(v -> {
                    // On a failed connection check, the screen is cleared and the servers view is
                    // shown, so the user can pick or fix a server.
                    uiCommands.clearScreen().execute();
                    uiCommands.displayContent(v.getView())
                    .in(DisplayContent.TargetContainer.Screen)
                    .closable(false)
                    .execute();	    		    	
                    // The error is reported over the Servers view, so the user sees why the saved
                    // server was not used.
                    context.getBean(ExceptionHandler.class).handle(ex);
			    }).execute();
	    		   
				
	        }).execute();
	                    	
        } else {

            // Servers view
		    fxmlTaskFactory.createTask(ServersViewController.class)
		    .whenDone(v -> {
                // With no saved server, the servers view is the first screen.
                uiCommands.clearScreen().execute();
                uiCommands.displayContent(v.getView())
                .in(DisplayContent.TargetContainer.Screen)
                .closable(false)
                .execute();	    		    	
		    }).execute();	    
        }
    }

    @Override
    public void stop() throws Exception {
    	LocalSettingsManager localSettingsMgr = context.getBean(LocalSettingsManager.class);    	
    	// Save stage size

        localSettingsMgr.getSettings().put("stage-maximized", stage.isMaximized());
        // While maximized, only the flag is saved, so the stored width and height stay those of
        // the normal window.
        if(stage.isMaximized() == false) {
	        localSettingsMgr.getSettings().put("stage-height", stage.getHeight());
	        localSettingsMgr.getSettings().put("stage-width", stage.getWidth());
        }
        // The settings are written out before logout, so they are saved even if logging out fails.
        localSettingsMgr.saveSettings();    	
        
        context.getBean(LogInService.class).logout();
        
        super.stop();
    }

}

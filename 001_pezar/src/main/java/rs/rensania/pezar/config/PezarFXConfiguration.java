/*
 * Spring configuration that builds the application's services, screen and scene and connects them
 * to a shared Guava EventBus. Beans passed through withEventBus are registered with the autowired
 * bus before Spring receives them, so their @Subscribe methods get posts. Most other beans are
 * plain instances, and some are given the autowire-capable bean factory. The Screen is the Scene's
 * root, and the Scene is then handed to the accelerator and focus services. A prototype Logger
 * bean gives each injection point a logger named after its class.
 */
package rs.rensania.pezar.config;

import com.google.common.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.Optional;

import javafx.scene.Scene;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InjectionPoint;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.core.MethodParameter;

import rs.rensania.datarest.task.RestTaskFactory;
import rs.rensania.fxml.FXMLTaskFactory;
import rs.rensania.fxml.LocaleContext;
import rs.rensania.pezar.commands.UICommands;
import rs.rensania.pezar.context.AcceleratorService;
import rs.rensania.pezar.context.AppService;
import rs.rensania.pezar.context.ControlsFactoryService;
import rs.rensania.pezar.context.EBrowserContext;
import rs.rensania.pezar.context.FocusService;
import rs.rensania.pezar.context.InventoryPickerService;
import rs.rensania.pezar.context.LogInService;
import rs.rensania.pezar.context.MessageService;
import rs.rensania.pezar.context.ModuleService;
import rs.rensania.pezar.context.ParameterService;
import rs.rensania.pezar.context.ReportingService;
import rs.rensania.pezar.context.StockService;
import rs.rensania.pezar.context.TenantContext;
import rs.rensania.pezar.context.UIFeatureService;
import rs.rensania.pezar.context.UiSettingService;
import rs.rensania.pezar.context.UserService;
import rs.rensania.pezar.custom.factory.form.controller.FormFieldControllerFactory;
import rs.rensania.pezar.custom.picker.PickerFactory;
import rs.rensania.pezar.custom.screen.Screen;
import rs.rensania.pezar.factory.ButtonFactory;
import rs.rensania.pezar.factory.SubScreenFactory;
import rs.rensania.pezar.features.UIFeatureFactory;
import rs.rensania.pezar.rest.UIDescriptorReader;
import rs.rensania.pezar.settings.LocalSettingsManager;
import rs.rensania.pezar.websocket.WebSocketService;

@Configuration
public class PezarFXConfiguration implements ApplicationContextAware {
	/**
	 * Filled by Spring with the EventBus bean, which withEventBus needs before any bean method
	 * that calls it runs.
	 */
	@Autowired
	private EventBus eventBus;

	private ApplicationContext applicationContext;


	/**
	 * Registers the object on the bus and returns it, so a bean method can wrap its constructor
	 * call in one expression.
	 */
	private <T> T withEventBus(T object) {
		eventBus.register(object);
		return object;
	}

	@Bean
	public UserService provideUserService() {
		return new UserService();
	}

	@Bean
	public LogInService provideLoginService() {
		return new LogInService();
	}

	@Bean
	public UIDescriptorReader provideUIDescriptionReader(RestTaskFactory factory) {
		return new UIDescriptorReader(factory);
	}

	@Bean
	public EventBus provideEventBus() {
		// A plain Guava EventBus delivers each posted object to its subscribers synchronously, on
		// the thread that posts it.
		return new EventBus();
	}

	@Bean
	public UICommands provideUICommands(EventBus eventBus) {
		// The bean factory lets each created command receive its @Autowired fields, such as
		// ShowNotification's screen.
		return new UICommands(eventBus, applicationContext.getAutowireCapableBeanFactory());
	}

	@Bean
	public EBrowserContext provideBrowserContext() {
		return withEventBus(new EBrowserContext());
	}

	@Bean
	public AcceleratorService provideAcceleratorService() {
		return new AcceleratorService();
	}

	@Bean
	public FocusService provideFocusService() {
		return new FocusService();
	}

	@Bean
	public Scene provideScene(Screen screen, AcceleratorService acceleratorService, FocusService focusService) {
		// Both services receive the scene after construction, because the Screen bean needs them
		// first and the Scene needs the Screen.
		Scene scene = new Scene(screen);
		acceleratorService.setScene(scene);
		focusService.setScene(scene);
		return scene;
	}

	@Bean
	public Screen provideScreen(SubScreenFactory subScreenFactory,
			AcceleratorService acceleratorService, FocusService focusService) {
		// The Screen joins the bus after getting its sub-screen factory and the two services;
		// ShowNotification uses it as the owner of its popups.
		return withEventBus(new Screen(subScreenFactory, acceleratorService, focusService));
	}

	@Bean
	public SubScreenFactory provideSubScreenFactory(LocaleContext localeContext, UiSettingService uiSettingService) {
		return new SubScreenFactory(localeContext, uiSettingService);
	}

	@Bean
	public UIFeatureFactory provideUIFeatureFactory(EBrowserContext browserContext) {
		return new UIFeatureFactory();
	}

	@Bean
	public UiSettingService provideUiSettingsService(RestTaskFactory rest) {
		return new UiSettingService(rest);
	}

	@Bean
	public FormFieldControllerFactory provideFormFieldControllerFactory() {
		return new FormFieldControllerFactory(applicationContext.getAutowireCapableBeanFactory());
	}

	@Bean
	public PickerFactory providePickerFactory() {
		return new PickerFactory(applicationContext.getAutowireCapableBeanFactory());
	}

	@Bean
	public TenantContext provideTenantContext() {
		return new TenantContext();
	}

	@Bean
	AppService provideAppContext(LocaleContext localeContext, UICommands uiCommands, FXMLTaskFactory fxmlTaskFactory, Scene scene) {
		return withEventBus(new AppService());
	}

	@Bean
	public LocalSettingsManager provideLocalSettingsManager() {
		return new LocalSettingsManager();
	}

	@Bean
	public WebSocketService provideWebSocket() {
		return withEventBus(new WebSocketService());
	}

	@Bean
	public ButtonFactory provideButtonFactory() {
		return new ButtonFactory();
	}

	@Bean
	public InventoryPickerService provideInventoryPickerService() {
		return new InventoryPickerService();
	}

	@Bean
	public ModuleService provideModuleService(LocaleContext localeContext) {
		return withEventBus(new ModuleService(applicationContext, localeContext));
	}

	@Bean
	public UIFeatureService provideUIFeatureService() {
		return new UIFeatureService();
	}

	@Bean
	public MessageService provideMessageService(LocaleContext localeCtx) {
		return new MessageService(localeCtx);
	}

	@Bean
	public ControlsFactoryService provideControlsFactoryService() {
		return new ControlsFactoryService();
	}

	@Bean
	public ReportingService provideReportingService() {
		return new ReportingService();
	}

	@Bean
	public ParameterService provideParameterService() {
		return new ParameterService();
	}

	@Bean
	public StockService provideStockService() {
		return new StockService();
	}




	@Bean
	@Scope("prototype")
	public Logger logger(InjectionPoint injectionPoint) {
		return LoggerFactory
				.getLogger(Optional.ofNullable(injectionPoint.getField()).map(Field::getDeclaringClass).orElseGet(() -> Optional
						.ofNullable(injectionPoint.getMethodParameter()).map(MethodParameter::getContainingClass)
						.orElseThrow(IllegalArgumentException::new)));
	}

	/**
	 * Stored for the bean methods that need the autowire-capable bean factory or the context
	 * itself, such as ModuleService.
	 */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}
}

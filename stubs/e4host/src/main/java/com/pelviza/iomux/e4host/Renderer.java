/*
 * Stand-in for the e(fx)clipse JavaFX renderers (window, part sash container, part stack, part,
 * main menu and menu items, key bindings) of org.eclipse.fx.ui.workbench.renderers.fx: renders the
 * e4 application model with JavaFX and keeps the part stacks in step with the model.
 */
package com.pelviza.iomux.e4host;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.fxml.FXMLLoader;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.contributions.IContributionFactory;
import org.eclipse.e4.ui.di.AboutToShow;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.commands.MBindingTable;
import org.eclipse.e4.ui.model.application.commands.MKeyBinding;
import org.eclipse.e4.ui.model.application.commands.MParameter;
import org.eclipse.e4.ui.model.application.ui.MDirtyable;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartSashContainer;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MDirectMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MDynamicMenuContribution;
import org.eclipse.e4.ui.model.application.ui.menu.MHandledMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuElement;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuSeparator;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.IWindowCloseHandler;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.fx.ui.workbench.renderers.base.widget.WWindow;

/**
 * Renders the application model with JavaFX.
 */
public class Renderer {

	/** Window persisted state key with the platform:/plugin URL of the window root FXML. */
	public static final String WINDOW_ROOT_FXML = "efx.window.root.fxml";

	/**
	 * The widget of a rendered window: its Stage.
	 */
	public static class StageWindow implements WWindow<Stage> {
		private final Stage stage;

		StageWindow(Stage stage) {
			this.stage = stage;
		}

		@Override
		public Stage getWidget() {
			return stage;
		}
	}

	private final IEclipseContext appContext;

	/**
	 * Creates the renderer of the given application context.
	 * 
	 * @param appContext The application context.
	 */
	public Renderer(IEclipseContext appContext) {
		this.appContext = appContext;
	}

	/**
	 * Renders the window: a Stage with the window root FXML (a BorderPane), the main menu at its
	 * top and the window's children in its center. The window widget is set when the Stage has
	 * its scene; the Stage is not shown.
	 * 
	 * @param window The model window.
	 * 
	 * @return The Stage.
	 * 
	 * @throws IOException If the window root FXML cannot be loaded.
	 */
	public Stage renderWindow(MWindow window) throws IOException {
		Stage stage = new Stage();
		IEclipseContext windowContext = appContext.createChild("window " + window.getElementId());
		windowContext.set(MWindow.class, window);
		windowContext.set(Stage.class, stage);
		window.setContext(windowContext);
		windowContext.activate();

		BorderPane root;
		String rootFxml = window.getPersistedState().get(WINDOW_ROOT_FXML);
		if (rootFxml != null) {
			FXMLLoader loader = new FXMLLoader(OsgiFramework.resolve(rootFxml));
			loader.setControllerFactory(type -> ContextInjectionFactory.make(type, windowContext));
			root = loader.load();
		} else {
			root = new BorderPane();
		}
		if (window.getMainMenu() != null)
			root.setTop(renderMainMenu(window.getMainMenu(), windowContext));
		List<Node> children = new ArrayList<>();
		for (MUIElement child : window.getChildren()) {
			if (child.isToBeRendered())
				children.add(renderElement(child, windowContext));
		}
		root.setCenter(children.size() == 1 ? children.get(0) : new VBox(children.toArray(new Node[0])));

		Scene scene = new Scene(root);
		installKeyBindings(scene);
		stage.setScene(scene);
		stage.setTitle(window.getLabel());
		// Only the model width and height reach the Stage in this stub; its x and y are never
		// applied, whereas the e(fx)clipse window renderer also places the Stage at the model's
		// position.
		if (window.getWidth() > 0)
			stage.setWidth(window.getWidth());
		if (window.getHeight() > 0)
			stage.setHeight(window.getHeight());
		stage.setOnCloseRequest(event -> {
			event.consume();
			IWindowCloseHandler closeHandler = windowContext.get(IWindowCloseHandler.class);
			if (closeHandler == null || closeHandler.close(window))
				appContext.get(IWorkbench.class).close();
		});
		window.setWidget(new StageWindow(stage));
		return stage;
	}

	private Node renderElement(MUIElement element, IEclipseContext context) {
		if (element instanceof MPartStack)
			return renderStack((MPartStack) element, context);
		if (element instanceof MPartSashContainer) {
			MPartSashContainer sash = (MPartSashContainer) element;
			SplitPane splitPane = new SplitPane();
			splitPane.setOrientation(sash.isHorizontal() ? Orientation.HORIZONTAL : Orientation.VERTICAL);
			// The children are added with the default divider positions, because this stub never
			// reads their container data, unlike e(fx)clipse, which sizes sash children by the
			// weights held there.
			for (MUIElement child : sash.getChildren()) {
				if (child.isToBeRendered())
					splitPane.getItems().add(renderElement(child, context));
			}
			sash.setWidget(splitPane);
			return splitPane;
		}
		if (element instanceof MPart)
			return createPart((MPart) element, context);
		// Only part stacks, sash containers and parts are rendered here, so any other element,
		// such as a placeholder, an area or a perspective stack, throws in this stub, unlike
		// e(fx)clipse, which has renderers for those elements too.
		throw new IllegalArgumentException("Cannot render " + element);
	}

	/**
	 * Renders a part stack as a tab pane kept in step with the stack's children and selected
	 * element.
	 */
	private TabPane renderStack(MPartStack stack, IEclipseContext context) {
		TabPane tabPane = new TabPane();
		stack.setWidget(tabPane);
		syncTabs(stack, tabPane, context);
		tabPane.getSelectionModel().selectedItemProperty().addListener((observable, oldTab, tab) -> {
			MPart part = tab != null ? (MPart) tab.getUserData() : null;
			if (stack.getSelectedElement() != part)
				stack.setSelectedElement(part);
			if (part != null && part.getContext() != null) {
				part.getContext().activate();
				ContextInjectionFactory.invoke(part.getObject(), Focus.class, part.getContext(), null);
			}
		});
		selectTab(stack, tabPane);
		((Notifier) stack).eAdapters().add(new AdapterImpl() {
			@Override
			public void notifyChanged(Notification notification) {
				String feature = featureName(notification);
				if ("children".equals(feature))
					syncTabs(stack, tabPane, context);
				else if ("selectedElement".equals(feature))
					selectTab(stack, tabPane);
			}
		});
		return tabPane;
	}

	private static String featureName(Notification notification) {
		Object feature = notification.getFeature();
		return feature instanceof EStructuralFeature ? ((EStructuralFeature) feature).getName() : null;
	}

	private static void selectTab(MPartStack stack, TabPane tabPane) {
		for (Tab tab : tabPane.getTabs()) {
			if (tab.getUserData() == stack.getSelectedElement())
				tabPane.getSelectionModel().select(tab);
		}
	}

	/**
	 * Removes the tabs of parts no longer rendered in the stack (destroying the parts) and adds
	 * tabs for new ones.
	 */
	private void syncTabs(MPartStack stack, TabPane tabPane, IEclipseContext context) {
		List<MPart> parts = stack.getChildren().stream().filter(child -> child instanceof MPart && child.isToBeRendered())
				.map(MPart.class::cast).collect(Collectors.toList());
		for (Tab tab : new ArrayList<>(tabPane.getTabs())) {
			if (!parts.contains(tab.getUserData())) {
				tabPane.getTabs().remove(tab);
				destroyPart((MPart) tab.getUserData());
			}
		}
		for (int i = 0; i < parts.size(); i++) {
			MPart part = parts.get(i);
			if (tabPane.getTabs().stream().noneMatch(tab -> tab.getUserData() == part))
				tabPane.getTabs().add(i, createTab(part, stack, tabPane, context));
		}
	}

	private Tab createTab(MPart part, MPartStack stack, TabPane tabPane, IEclipseContext context) {
		Tab tab = new Tab();
		tab.setUserData(part);
		tab.setClosable(part.isCloseable());
		if (part.getIconURI() != null) {
			URL icon = OsgiFramework.resolve(part.getIconURI());
			if (icon != null)
				tab.setGraphic(new ImageView(new Image(icon.toString())));
		}
		Runnable updateTab = () -> {
			tab.setText((part.isDirty() ? "*" : "") + part.getLabel());
			tab.setTooltip(part.getTooltip() != null ? new Tooltip(part.getTooltip()) : null);
		};
		updateTab.run();
		((Notifier) part).eAdapters().add(new AdapterImpl() {
			@Override
			public void notifyChanged(Notification notification) {
				String feature = featureName(notification);
				if ("dirty".equals(feature) || "label".equals(feature) || "tooltip".equals(feature))
					updateTab.run();
				else if ("toBeRendered".equals(feature))
					syncTabs(stack, tabPane, context);
			}
		});
		tab.setOnCloseRequest(event -> {
			event.consume();
			EPartService partService = appContext.get(EPartService.class);
			if (part.isDirty()) {
				Alert alert = new Alert(AlertType.CONFIRMATION, "'" + part.getLabel() + "' has been modified. Save changes?",
						ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
				alert.setTitle("Save Resource");
				alert.setHeaderText(null);
				alert.initOwner(tabPane.getScene().getWindow());
				Optional<ButtonType> answer = alert.showAndWait();
				if (!answer.isPresent() || answer.get() == ButtonType.CANCEL)
					return;
				if (answer.get() == ButtonType.YES && !partService.savePart(part, false))
					return;
			}
			partService.hidePart(part);
		});
		tab.setContent(createPart(part, context));
		return tab;
	}

	/**
	 * Makes the part object by dependency injection in a new part context holding the part, its
	 * dirtyable and the BorderPane it fills.
	 */
	private BorderPane createPart(MPart part, IEclipseContext parentContext) {
		// The part's toolbar and menus in the model are never rendered by this stub, unlike
		// e(fx)clipse, whose part renderer shows them around the part content.
		IEclipseContext partContext = parentContext.createChild("part " + part.getElementId());
		BorderPane pane = new BorderPane();
		partContext.set(MPart.class, part);
		partContext.set(MDirtyable.class, part);
		partContext.set(BorderPane.class, pane);
		part.setContext(partContext);
		part.setWidget(pane);
		part.setObject(appContext.get(IContributionFactory.class).create(part.getContributionURI(), partContext));
		return pane;
	}

	/**
	 * Destroys the part: disposes its context, which calls its @PreDestroy method.
	 */
	private void destroyPart(MPart part) {
		IEclipseContext partContext = part.getContext();
		if (partContext != null)
			partContext.dispose();
		part.setContext(null);
		part.setObject(null);
		part.setWidget(null);
	}

	private MenuBar renderMainMenu(MMenu mainMenu, IEclipseContext context) {
		MenuBar menuBar = new MenuBar();
		for (MMenuElement element : mainMenu.getChildren()) {
			if (!(element instanceof MMenu) || !element.isToBeRendered() || !element.isVisible())
				continue;
			MMenu model = (MMenu) element;
			Menu menu = new Menu(model.getLabel());
			menu.getItems().setAll(renderItems(model.getChildren(), false));
			// Items, enablement and dynamic contributions are brought up to date when the menu opens.
			menu.setOnShowing(event -> menu.getItems().setAll(renderItems(model.getChildren(), true)));
			menuBar.getMenus().add(menu);
		}
		mainMenu.setWidget(menuBar);
		return menuBar;
	}

	private List<MenuItem> renderItems(List<MMenuElement> elements, boolean showing) {
		List<MenuItem> items = new ArrayList<>();
		for (MMenuElement element : elements) {
			if (!element.isToBeRendered() || !element.isVisible())
				continue;
			if (element instanceof MMenu) {
				Menu menu = new Menu(element.getLabel());
				menu.getItems().setAll(renderItems(((MMenu) element).getChildren(), showing));
				items.add(menu);
			} else if (element instanceof MMenuSeparator) {
				items.add(new SeparatorMenuItem());
			} else if (element instanceof MHandledMenuItem) {
				items.add(renderHandledItem((MHandledMenuItem) element));
			} else if (element instanceof MDirectMenuItem) {
				items.add(renderDirectItem((MDirectMenuItem) element));
			} else if (element instanceof MDynamicMenuContribution && showing) {
				items.addAll(renderItems(contribute((MDynamicMenuContribution) element), showing));
			}
		}
		return items;
	}

	private MenuItem renderHandledItem(MHandledMenuItem element) {
		ParameterizedCommand command = createCommand(element.getCommand().getElementId(), element.getParameters());
		EHandlerService handlerService = appContext.get(EHandlerService.class);
		// This is always a plain MenuItem, so the item's type, its selected state and its icon are
		// ignored here, unlike e(fx)clipse, which builds check and radio menu items and shows
		// icons.
		MenuItem item = new MenuItem(element.getLabel());
		item.setDisable(!canExecute(() -> handlerService.canExecute(command)));
		item.setOnAction(event -> handlerService.executeHandler(command));
		KeyCombination accelerator = getKeyBindings().get(command);
		if (accelerator != null)
			item.setAccelerator(accelerator);
		return item;
	}

	private MenuItem renderDirectItem(MDirectMenuItem element) {
		if (element.getObject() == null)
			element.setObject(appContext.get(IContributionFactory.class).create(element.getContributionURI(), appContext));
		MenuItem item = new MenuItem(element.getLabel());
		item.setDisable(!canExecute(() -> {
			IEclipseContext staticContext = createItemContext(element);
			Object result = ContextInjectionFactory.invoke(element.getObject(), CanExecute.class, appContext.getActiveLeaf(), staticContext, true);
			staticContext.dispose();
			return Boolean.TRUE.equals(result);
		}));
		item.setOnAction(event -> {
			IEclipseContext staticContext = createItemContext(element);
			ContextInjectionFactory.invoke(element.getObject(), Execute.class, appContext.getActiveLeaf(), staticContext, null);
			staticContext.dispose();
		});
		return item;
	}

	/**
	 * Returns the enablement the check gives; a failing check counts as disabled (and is logged).
	 */
	private static boolean canExecute(java.util.function.BooleanSupplier check) {
		try {
			return check.getAsBoolean();
		} catch (RuntimeException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Creates the static context of a direct item: the item under every model interface it
	 * implements.
	 */
	private static IEclipseContext createItemContext(MMenuElement element) {
		IEclipseContext staticContext = EclipseContextFactory.create("static item context");
		Set<Class<?>> interfaces = new LinkedHashSet<>();
		collectInterfaces(element.getClass(), interfaces);
		for (Class<?> type : interfaces) {
			if (type.getName().startsWith("org.eclipse.e4.ui.model."))
				staticContext.set(type.getName(), element);
		}
		return staticContext;
	}

	private static void collectInterfaces(Class<?> type, Set<Class<?>> interfaces) {
		if (type == null)
			return;
		for (Class<?> implemented : type.getInterfaces()) {
			if (interfaces.add(implemented))
				collectInterfaces(implemented, interfaces);
		}
		collectInterfaces(type.getSuperclass(), interfaces);
	}

	/**
	 * Calls the @AboutToShow method of the contribution with a list to fill.
	 */
	private List<MMenuElement> contribute(MDynamicMenuContribution contribution) {
		if (contribution.getObject() == null)
			contribution.setObject(appContext.get(IContributionFactory.class).create(contribution.getContributionURI(), appContext));
		List<MMenuElement> items = new ArrayList<>();
		IEclipseContext staticContext = EclipseContextFactory.create("static contribution context");
		staticContext.set(List.class, items);
		try {
			ContextInjectionFactory.invoke(contribution.getObject(), AboutToShow.class, appContext.getActiveLeaf(), staticContext, null);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		staticContext.dispose();
		return items;
	}

	private ParameterizedCommand createCommand(String commandId, List<MParameter> parameters) {
		Map<String, Object> values = new HashMap<>();
		for (MParameter parameter : parameters)
			values.put(parameter.getName(), parameter.getValue());
		return appContext.get(ECommandService.class).createCommand(commandId, values);
	}

	/**
	 * Returns the key bindings of the model's binding tables.
	 */
	private Map<ParameterizedCommand, KeyCombination> getKeyBindings() {
		Map<ParameterizedCommand, KeyCombination> bindings = new HashMap<>();
		// Every binding of every table is collected, whatever binding context the table belongs
		// to, unlike e4, whose binding service only uses the tables of the active contexts.
		for (MBindingTable table : appContext.get(MApplication.class).getBindingTables()) {
			for (MKeyBinding binding : table.getBindings()) {
				if (binding.getCommand() != null)
					bindings.put(createCommand(binding.getCommand().getElementId(), binding.getParameters()), toKeyCombination(binding.getKeySequence()));
			}
		}
		return bindings;
	}

	/**
	 * Converts an e4 key sequence (M1 = Ctrl or Cmd, M2 = Shift, M3 = Alt, e.g. "M1+M2+S").
	 */
	private static KeyCombination toKeyCombination(String keySequence) {
		String converted = keySequence.replace("M1", "Shortcut").replace("M2", "Shift").replace("M3", "Alt")
				.replace("M4", "Ctrl").replace("CTRL", "Ctrl").replace("SHIFT", "Shift").replace("ALT", "Alt");
		return KeyCombination.keyCombination(converted);
	}

	/**
	 * Runs the bound command when its keys are pressed in the scene.
	 */
	private void installKeyBindings(Scene scene) {
		Map<ParameterizedCommand, KeyCombination> bindings = getKeyBindings();
		scene.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
			for (Map.Entry<ParameterizedCommand, KeyCombination> binding : bindings.entrySet()) {
				if (binding.getValue().match(event)) {
					event.consume();
					EHandlerService handlerService = appContext.get(EHandlerService.class);
					if (canExecute(() -> handlerService.canExecute(binding.getKey())))
						handlerService.executeHandler(binding.getKey());
					return;
				}
			}
		});
	}
}

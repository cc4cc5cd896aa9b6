/*
 * Checks a single start of the program through AppTestSupport.start, which launches it at most
 * once per JVM, so other test classes in the same JVM reuse the state checked here. After the
 * start it reads the main stage, the addon's static state, the application context and the e4
 * model, and checks that they all refer to the same running main window.
 */
package com.pelviza.iomux.configtool.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelviza.iomux.api.ConfigurationManager;
import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;

import javafx.scene.control.TabPane;

import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.IWindowCloseHandler;
import org.junit.jupiter.api.Test;

/**
 * The program starts through the e4 host to its main window with the shipped resources parsed, the
 * designs part stack rendered and the window's close handler registered.
 */
class AppStartTest {

	@Test
	void startReachesMainWindowWithResourcesParsedAndDesignsStack() throws Exception {
		AppTestSupport.start();

		assertTrue(AppTestSupport.getMainStage().isShowing());
		assertTrue(IOMuxConfigToolAddon.areResourcesParsed());
		assertNotNull(AppTestSupport.getContext().get(ConfigurationManager.class));
		// The designs stack is found by its model id in the application model. Its rendered widget
		// is a TabPane, and comparing its scene with the main stage's scene shows that it was
		// rendered into the main window.
		MPartStack stack = (MPartStack) AppTestSupport.getContext().get(EModelService.class)
				.find("com.pelviza.iomux.configtool.app.partstack.designsStack", AppTestSupport.getApplication());
		assertSame(AppTestSupport.getMainStage().getScene(), ((TabPane) stack.getWidget()).getScene());
		assertEquals(AppTestSupport.getMainStage(), IOMuxConfigToolAddon.getApplicationWindow());
		// The close handler is read from the context of the application's first child, which holds
		// only once the window model has been rendered.
		assertNotNull(AppTestSupport.getApplication().getChildren().get(0).getContext().get(IWindowCloseHandler.class));
	}
}

/*
 * Stand-in for org.eclipse.fx.ui.workbench.renderers.base.widget.WWindow of e(fx)clipse (not on
 * Maven Central): the widget of a rendered MWindow; only the member the application calls.
 */
package org.eclipse.fx.ui.workbench.renderers.base.widget;

/**
 * The rendered widget of a model window.
 * 
 * @param <N> The native widget type (a {@code javafx.stage.Stage}).
 */
public interface WWindow<N> {

	/**
	 * Returns the native widget.
	 * 
	 * @return The native widget.
	 */
	N getWidget();
}

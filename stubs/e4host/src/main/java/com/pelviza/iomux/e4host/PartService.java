/*
 * Stand-in for e4's part service (org.eclipse.e4.ui.internal.workbench.PartServiceImpl), which needs
 * the e4 presentation engine: the parts of the application model, their dirty state, saving through
 * their @Persist method and hiding.
 */
package com.pelviza.iomux.e4host;

import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.di.Persist;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.MElementContainer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.advanced.MPlaceholder;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.IPartListener;

/**
 * The part service of the application.
 */
public class PartService implements EPartService {

	private final IEclipseContext context;

	/**
	 * Creates the part service of the given application context.
	 * 
	 * @param context The application context (holds the MApplication and the EModelService).
	 */
	public PartService(IEclipseContext context) {
		this.context = context;
	}

	@Override
	public Collection<MPart> getParts() {
		return context.get(EModelService.class).findElements(context.get(MApplication.class), null, MPart.class, null);
	}

	@Override
	public Collection<MPart> getDirtyParts() {
		return getParts().stream().filter(MPart::isDirty).collect(Collectors.toList());
	}

	@Override
	public boolean savePart(MPart part, boolean confirm) {
		// The confirm flag is ignored in this stub, so no question is shown; e4's part service
		// asks the user through its save handler when confirm is true.
		if (!part.isDirty())
			return true;
		if (part.getObject() != null)
			ContextInjectionFactory.invoke(part.getObject(), Persist.class, part.getContext(), null);
		return !part.isDirty();
	}

	@Override
	public boolean saveAll(boolean confirm) {
		boolean saved = true;
		for (MPart part : getDirtyParts())
			saved &= savePart(part, confirm);
		return saved;
	}

	@Override
	public void hidePart(MPart part) {
		hidePart(part, false);
	}

	@Override
	public void hidePart(MPart part, boolean force) {
		MElementContainer<MUIElement> parent = part.getParent();
		if (parent == null)
			return;
		if (part.getTags().contains(REMOVE_ON_HIDE_TAG))
			parent.getChildren().remove(part);
		else
			part.setToBeRendered(false);
	}

	@Override
	public MPart findPart(String id) {
		// This method and the ones after it throw in this stub, whereas e4's part service carries
		// them out; findPart, for example, returns the part with the given id.
		throw new UnsupportedOperationException();
	}

	@Override
	public void addPartListener(IPartListener listener) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removePartListener(IPartListener listener) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void activate(MPart part) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void activate(MPart part, boolean requiresFocus) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void requestActivation() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void bringToTop(MPart part) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MPart getActivePart() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isPartVisible(MPart part) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MPart createPart(String id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MPlaceholder createSharedPart(String id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MPlaceholder createSharedPart(String id, boolean force) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MPart showPart(String id, PartState partState) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MPart showPart(MPart part, PartState partState) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void switchPerspective(MPerspective perspective) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Optional<MPerspective> switchPerspective(String perspectiveId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isPartOrPlaceholderInPerspective(String elementId, MPerspective perspective) {
		throw new UnsupportedOperationException();
	}
}

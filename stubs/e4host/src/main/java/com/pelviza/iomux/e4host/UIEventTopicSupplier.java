/*
 * Stand-in for e4's @UIEventTopic object supplier (org.eclipse.e4.ui.internal.di.UIEventObjectSupplier),
 * which subscribes through the OSGi service registry: it subscribes the requestor to the topic on the
 * application's event broker (so the event arrives on the JavaFX thread) and re-injects it with the
 * event, as e4 does.
 */
package com.pelviza.iomux.e4host;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.e4.core.di.IInjector;
import org.eclipse.e4.core.di.suppliers.ExtendedObjectSupplier;
import org.eclipse.e4.core.di.suppliers.IObjectDescriptor;
import org.eclipse.e4.core.di.suppliers.IRequestor;
import org.eclipse.e4.core.internal.di.osgi.ProviderHelper;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * Supplies {@code @UIEventTopic} arguments.
 */
@SuppressWarnings("restriction")
public class UIEventTopicSupplier extends ExtendedObjectSupplier {

	/**
	 * Gives access to e4's table of extended object suppliers, which is consulted before OSGi.
	 */
	private static class Registration extends ProviderHelper {
		static void register(String qualifier, ExtendedObjectSupplier supplier) {
			extendedSuppliers.put(qualifier, supplier);
		}
	}

	private final IEventBroker eventBroker;

	/** The event being delivered, per topic. */
	private final Map<String, Event> currentEvents = new HashMap<>();

	/** The handlers subscribed, per requestor and topic. */
	private final Map<IRequestor, Map<String, EventHandler>> handlers = new HashMap<>();

	/**
	 * Registers a supplier of {@code @UIEventTopic} arguments that uses the given broker.
	 * 
	 * @param eventBroker The application's event broker.
	 */
	public static void register(IEventBroker eventBroker) {
		Registration.register(UIEventTopic.class.getName(), new UIEventTopicSupplier(eventBroker));
	}

	private UIEventTopicSupplier(IEventBroker eventBroker) {
		this.eventBroker = eventBroker;
	}

	@Override
	public synchronized Object get(IObjectDescriptor descriptor, IRequestor requestor, boolean track, boolean group) {
		String topic = descriptor.getQualifier(UIEventTopic.class).value();
		if (track)
			subscribe(topic, requestor);
		else
			unsubscribe(requestor);
		Event event = currentEvents.get(topic);
		if (event == null)
			return IInjector.NOT_A_VALUE;
		Type type = descriptor.getDesiredType();
		return type instanceof Class && ((Class<?>) type).isInstance(event) ? event : event.getProperty(IEventBroker.DATA);
	}

	private void subscribe(String topic, IRequestor requestor) {
		Map<String, EventHandler> topics = handlers.computeIfAbsent(requestor, r -> new HashMap<>());
		if (topics.containsKey(topic))
			return;
		EventHandler handler = event -> {
			if (!requestor.isValid()) {
				unsubscribe(requestor);
				return;
			}
			synchronized (this) {
				currentEvents.put(topic, event);
				try {
					requestor.resolveArguments(false);
				} finally {
					currentEvents.remove(topic);
				}
			}
			requestor.execute();
		};
		topics.put(topic, handler);
		eventBroker.subscribe(topic, handler);
	}

	private synchronized void unsubscribe(IRequestor requestor) {
		Map<String, EventHandler> topics = handlers.remove(requestor);
		if (topics != null)
			topics.values().forEach(eventBroker::unsubscribe);
	}
}

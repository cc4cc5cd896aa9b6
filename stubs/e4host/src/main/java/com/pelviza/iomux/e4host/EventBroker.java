/*
 * Stand-in for the e4 event broker (org.eclipse.e4.ui.services.internal.events.EventBroker on the
 * OSGi EventAdmin), which needs a running OSGi framework: topics follow the OSGi rules (exact,
 * "a/b/*", "*"), a Map payload becomes the event's properties, and handlers subscribed without
 * the headless flag are called on the JavaFX thread (as e(fx)clipse's UISynchronize syncExec).
 */
package com.pelviza.iomux.e4host;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

/**
 * The application's event broker.
 */
public class EventBroker implements IEventBroker {

	/**
	 * A subscription of a handler to a topic.
	 */
	private static class Subscription {
		final String topic;
		final Filter filter;
		final EventHandler handler;
		final boolean headless;

		Subscription(String topic, Filter filter, EventHandler handler, boolean headless) {
			this.topic = topic;
			this.filter = filter;
			this.handler = handler;
			this.headless = headless;
		}

		boolean matches(Event event) {
			String eventTopic = event.getTopic();
			boolean topicMatches = topic.equals("*") || topic.equals(eventTopic)
					|| (topic.endsWith("/*") && eventTopic.startsWith(topic.substring(0, topic.length() - 1)));
			return topicMatches && (filter == null || event.matches(filter));
		}
	}

	private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();

	@Override
	public boolean send(String topic, Object data) {
		Event event = constructEvent(topic, data);
		for (Subscription subscription : subscriptions) {
			if (subscription.matches(event))
				deliver(subscription, event);
		}
		return true;
	}

	@Override
	public boolean post(String topic, Object data) {
		Platform.runLater(() -> send(topic, data));
		return true;
	}

	@Override
	public boolean subscribe(String topic, EventHandler eventHandler) {
		return subscribe(topic, null, eventHandler, false);
	}

	@Override
	public boolean subscribe(String topic, String filter, EventHandler eventHandler, boolean headless) {
		try {
			subscriptions.add(new Subscription(topic, filter != null ? FrameworkUtil.createFilter(filter) : null, eventHandler, headless));
			return true;
		} catch (InvalidSyntaxException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean unsubscribe(EventHandler eventHandler) {
		return subscriptions.removeIf(subscription -> subscription.handler == eventHandler);
	}

	/**
	 * Calls the handler of the subscription, on the JavaFX thread unless it is headless; waits
	 * until it has run.
	 */
	private void deliver(Subscription subscription, Event event) {
		if (subscription.headless || Platform.isFxApplicationThread()) {
			subscription.handler.handleEvent(event);
			return;
		}
		FutureTask<Void> task = new FutureTask<>(() -> subscription.handler.handleEvent(event), null);
		Platform.runLater(task);
		try {
			task.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	private static Event constructEvent(String topic, Object data) {
		Map<String, Object> properties;
		if (data instanceof Map) {
			properties = new HashMap<>((Map<String, Object>) data);
			properties.putIfAbsent(EventConstants.EVENT_TOPIC, topic);
		} else {
			properties = new HashMap<>();
			properties.put(EventConstants.EVENT_TOPIC, topic);
			properties.put(DATA, data);
		}
		return new Event(topic, properties);
	}
}

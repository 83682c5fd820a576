package com.renmetor.flux.rest.events;

import de.greenrobot.event.EventBus;

/**
 * Centralize Broadcast management in an app.
 * <p>
 * A chaque déclaration de notifier, il doit implémenter la ou les interfaces Subscribers souhaitées. A
 * ce moment, ce notifier doit se souscrire au près de l'eventManager via 2 méthodes distinctes en
 * fonction de l'interface à implémenter. Dans le cas contraire, il ne recevra pas les évènements.<br />
 * <br />
 * A la sortie ( <i>onDestroy() Activity</i>), il faut impérativement se désabonner au près du notifier.
 * La <i>Keyword</i> <i>unsubscribe()</i> permet de faire cette opération.
 * <p>
 * Il est aussi possible de déclarer ses propres classes Event, en héritant de <i>EventsManager.Event</i>
 *
 */

public final class EventsManager {

	/** Tag for logging. */
	private static final String tag = EventsManager.class.getSimpleName();

	/**
	 * Static-only holder; it is never instantiated.
	 */
	private EventsManager() {

	}

	/**
	 * Abonnement au près du <i>EventManager</i>. Tous les <i>Event</i> seront envoyés via la méthode
	 * <i>onEvent(final Event _event)</i>. Vous être libre d'attendre les <i>Event</i> que vous voulez.
	 * 
	 * @param _subscriber
	 *            Le notifier souhaitant etre notifié.
	 */
	public static void subscribe( final EventSubscriberBase _subscriber) {
		// Unlike subscribeMainThread, this registers without first checking for an existing
		// registration.
		EventBus.getDefault().register(_subscriber);
	}

	/**
	 * Abonnement au près du <i>EventManager</i>, seulement s'il n'est pas déjà abonné. Tous les <i>Event</i>
	 * seront envoyés via la méthode <i>onEventMainThread(final Event _event)</i>. On peut éventuellement utiliser
	 * cette méthode si on souhaite traitée l'information dans le 1er thread.
	 * 
	 * @param _subscriber
	 *            Le notifier souhaitant etre notifié dans le main thread.
	 */
	public static void subscribeMainThread( final EventSubscriberMainThread _subscriber) {
		// Registers only when the check shared with isSubscribed returns false, so repeated calls
		// go through that guard each time.
		if (!EventBus.getDefault().isRegistered(_subscriber)) {
			EventBus.getDefault().register(_subscriber);
		}
	}

	/**
	 * Posts the event to the subscribers. Exceptions thrown while posting are ignored.
	 * 
	 * @param _event
	 */
	public static void post( final Event _event) {
		// Every exception raised while posting is swallowed, so the poster never learns whether
		// delivery failed.
		try {
			EventBus.getDefault().post(_event);
		} catch (Exception e) {

		}
	}

	/**
	 * Unsubscribe of EventBus.<br />
	 * <b>ATTENTION</b> The parameter can be EventSubscriberBase or EventSubscriberMainThread.
	 * 
	 * @param _subscriber
	 */
	public static void unsubscribe( final EventSubscriber _subscriber) {
		// Takes the common parent type, so either kind of subscriber can be removed through this
		// one method.
		EventBus.getDefault().unregister(_subscriber);
	}
	
	public static boolean isSubscribed( final EventSubscriberMainThread _subscriber) {
		return EventBus.getDefault().isRegistered(_subscriber);
	}

	/**
	 * Empty parent interface; its only role is to let unsubscribe accept both subscriber kinds.
	 */
	public static interface EventSubscriber {
	}

	/**
	 * The event subscriber is called in the thread to issue.
	 */
	public interface EventSubscriberBase extends EventSubscriber {
		void onEvent( final Event _event);
	}

	/**
	 * The event subscriber is called in the main thread. No execution must not be blocked ANR.
	 */
	public interface EventSubscriberMainThread extends EventSubscriber {
		void onEventMainThread( final Event _event);
	}

	/**
	 * Event Main .
	 * 
	 */
	public static abstract class Event {
	}
}

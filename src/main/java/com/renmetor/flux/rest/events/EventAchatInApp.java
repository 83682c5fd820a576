/*
 * Data-free marker event type accepted by EventsManager.post.
 */
package com.renmetor.flux.rest.events;

public class EventAchatInApp extends EventsManager.Event {
}

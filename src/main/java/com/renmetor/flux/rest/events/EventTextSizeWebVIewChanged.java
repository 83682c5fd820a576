/*
 * Data-free marker event, delivered to subscribers through EventsManager.post.
 */
package com.renmetor.flux.rest.events;

public class EventTextSizeWebVIewChanged extends EventsManager.Event {
}

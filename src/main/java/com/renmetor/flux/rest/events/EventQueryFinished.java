/*
 * Posted by each AbstractQuery run: the query, whether runQuery returned normally, the Error built
 * on failure (otherwise null), and runQuery's count (0 on failure).
 */
package com.renmetor.flux.rest.events;

import com.renmetor.flux.rest.model.Error;
import com.renmetor.flux.rest.queries.AbstractQuery;

import java.io.Serializable;

public final class EventQueryFinished extends EventsManager.Event implements Serializable {

	public final AbstractQuery query;
	public final boolean success;
	public final Error error;
	public final int resultCount;

	public EventQueryFinished(final AbstractQuery _query, final boolean _success, final Error _error, final int _resultCount) {
		super();
		query = _query;
		success = _success;
		error = _error;
		resultCount = _resultCount;
	}

}

/*
 * Gson maps the code, description and message keys onto these fields; AbstractQuery sets only
 * description and message, leaving code at 0.
 */
package com.renmetor.flux.rest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Error implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("code")
	@Expose
	public int code;
	
	@SerializedName("description")
	@Expose
	public String description;

	@SerializedName("message")
	@Expose
	public String message;

	@Override
	public String toString() {
		// Labels run together with no separator, e.g. "code 0description xmessage x".
		final StringBuilder _builder = new StringBuilder();
		_builder.append("code ").append(code);
		_builder.append("description ").append(description);
		_builder.append("message ").append(message);
		return _builder.toString();
	}

}

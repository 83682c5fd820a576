/*
 * Gson wrapper for a JSON body whose "error" key holds an Error.
 */
package com.renmetor.flux.rest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RESTError {

	@SerializedName("error")
	@Expose
	public Error error;
	
}

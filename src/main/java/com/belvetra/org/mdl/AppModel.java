/*
 * Wraps the whole server reply. data holds the parsed AppData, message is an untyped Object so any
 * JSON value parses, and status is a plain integer.
 */
package com.belvetra.org.mdl;

import com.google.gson.annotations.SerializedName;

public class AppModel {
	@SerializedName("data")
	private AppData data;

	@SerializedName("message")
	private Object message;

	@SerializedName("status")
	private int status;

	public void setData(AppData data){
		this.data = data;
	}

	public AppData getData(){
		return data;
	}

	public void setMessage(Object message){
		this.message = message;
	}

	public Object getMessage(){
		return message;
	}

	public void setStatus(int status){
		this.status = status;
	}

	public int getStatus(){
		return status;
	}
}

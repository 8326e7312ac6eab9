package com.belvetra.org.mdl;

import json.JsonKey;

/**
 * Top-level response envelope. message is typed Object, so callers must check its type before use.
 */
public class AppModel {
	@JsonKey("data")
	private AppData data;

	@JsonKey("message")
	private Object message;

	@JsonKey("status")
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

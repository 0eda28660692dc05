/*
 * Holds a single shared set of three strings (a callback id, a service action and JSON options) in
 * a lazily created instance, so one component can store them and another read them later; clear
 * resets all three to null.
 */
package com.lansabex.mobiledesk.mdhybrid.common;

public class ChatDataCenter {
	private static ChatDataCenter instance;

	private String callbackId;
	private String serviceAction;
	private String jsonOptions;

	private ChatDataCenter() {
	}

	/**
	 * 인스턴스 가져오기
	 */
	public synchronized static ChatDataCenter getInstance() {
		// The method is synchronized, so concurrent first calls still create only one instance.
		if (instance == null) {
			instance = new ChatDataCenter();
		}
		
		return instance;
	}

	/**
	 * 데이터 변수 값 가져오기
	 */
	public String getCallbackId() {
		return callbackId;
	}

	public void setCallbackId(String callbackId) {
		this.callbackId = callbackId;
	}
	
	public String getServiceAction() {
		return serviceAction;
	}

	public void setServiceAction(String serviceAction) {
		this.serviceAction = serviceAction;
	}
	
	public String getJsonOptions() {
		return jsonOptions;
	}

	public void setJsonOptions(String jsonOptions) {
		this.jsonOptions = jsonOptions;
	}

	/**
	 * 데이터 초기화
	 */	
	public void clear() {
		callbackId = null;
		serviceAction = null;
		jsonOptions = null;
	}
}

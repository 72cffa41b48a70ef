/*
 * Stand-in for the Facebook SDK's GraphUser (no Facebook here).
 */
package com.facebook.model;

/**
 * A class with a constructor here; the SDK's GraphUser is an interface.
 */
public class GraphUser {

	private String id;
	private String name;

	public GraphUser(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

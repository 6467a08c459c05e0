package com.mx.garralia.statistics.tracking.model;

public class StatEvent {
	public final String name;
	public final int type;
	public Object data;

	public StatEvent(String name, int type) {
		this.name = name;
		this.type = type;
	}
}

package com.mx.garralia.statistics.tracking.model;

public class ResultEventData {
	public String result;
}

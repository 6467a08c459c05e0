package com.mx.garralia.cloud;

/** A phone number to send to, with the contact's name when one is known; two entries are equal when their numbers are. */
final class CallLogEntry {
	String name;
	String number;

	CallLogEntry(String name, String number) {
		this.name = name;
		this.number = number;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CallLogEntry && String.valueOf(number).equals(((CallLogEntry) o).number);
	}

	@Override
	public int hashCode() {
		return String.valueOf(number).hashCode();
	}
}

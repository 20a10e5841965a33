/*
 * Wraps an array of StatmentLine; the constructor and setter keep the given array itself, not a
 * copy.
 */
package com.sellanex.agmiddleware.dto.response;

public class StatmentLines {
	
	StatmentLine[] statmentLines;
	
	public StatmentLines(StatmentLine[] statmentLines) {
		super();
		this.statmentLines = statmentLines;
	}

	public StatmentLine[] getStatmentLines() {
		return statmentLines;
	}

	public void setStatmentLines(StatmentLine[] statmentLines) {
		this.statmentLines = statmentLines;
	}

	

}

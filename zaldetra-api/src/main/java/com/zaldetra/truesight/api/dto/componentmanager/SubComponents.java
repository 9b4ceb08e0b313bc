package com.zaldetra.truesight.api.dto.componentmanager;

import java.io.Serializable;

/**
 * One module of a component server and how many of its instances run, as the server reports it.
 * Not stored; returned with the component.
 */
public class SubComponents implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private int running;
	private int total;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRunning() {
		return running;
	}

	public void setRunning(int running) {
		this.running = running;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}

/*
 * Holds a single int id with a getter and a setter.
 */
package com.example.app2;

public class Kkk {

	int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}

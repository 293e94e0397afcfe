/*
 * Base record shared by every card type, holding a type code, id, name, description, date and
 * subtitle. The fields are package-private, so subclasses and package code can set them directly.
 * subtitle has no setter in this class.
 */
package com.rallevel.calendar.cards;

public class BaseInfo {
	int type;
	
	long id;

	String name;
	
	String description;
	
	String date;

	String subtitle;
	
	public String getDescription() {
		return description;
	}
	public String getSubtitle(){
		return subtitle;
	}
	public long getId() {
		return id;
	}
	public String getDate() {
		return date;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public BaseInfo() {
		super();
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}
	/**
	 * Accepts a sort index but stores nothing, so no getter ever reflects it.
	 */
	public void setSortIndex(int i){
		
	}
	/**
	 * Reads the value and discards it. A null argument throws NullPointerException when it is
	 * unboxed.
	 */
	public void acknowledgeFlag(Boolean b){
		b.booleanValue();
	}
	/**
	 * Accepts a rank but stores nothing.
	 */
	public void setRank(int i) {
		
	}
}

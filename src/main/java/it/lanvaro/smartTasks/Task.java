/*
 * Models one task or event with title, description, profile, flags stored as 0/1 ints and a
 * one-letter color. It also maps those flags to and from a status code 0 to 3, which is used as a
 * page index. The boolean constructor builds new tasks, while the int/String one rebuilds a stored
 * row with its id. toContentValues goes the other way and writes every column except the id.
 */
package it.lanvaro.smartTasks;

import android.content.ContentValues;

public class Task {
	private int id;
	private String title;
	private String description;
	
	// important propertie
	private int important;
	/**
	 * Like important, this holds 1 when set and 0 otherwise; getStatus counts only exactly 1 as
	 * set.
	 */
	private int urgent;
	
	//event propertie, whenever a task has this property true, the task become an event
	private int event;
	
	private String profile;
	
	private char color;
	
	/**
	 * A null color falls back to 'y', which getBacgroundResurce maps to the yellow selector; id
	 * stays 0.
	 */
	public Task (String title, String desc, String profile, boolean isEvent, boolean important, boolean urgent, Character color){
		this.title = title;
		this.description = desc;
		this.important = (important)?1:0;
		this.urgent = (urgent)?1:0;
		this.event = (isEvent)?1:0;
		this.profile = profile;
		if(color != null){
			this.color = color;
		} else this.color = 'y';
	}
	
	public Task (int id, String title, String desc, String profile, int isEvent, int important, int urgent, String color){
		this.id = id;
		this.title = title;
		this.description = desc;
		this.important = important;
		this.urgent = urgent;
		this.event = isEvent;
		this.profile = profile;
		// Only the first character of the stored color string is kept, so color must be non-null
		// and non-empty.
		this.color = color.charAt(0);
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getImportant() {
		return important;
	}
	public void setImportant(int important) {
		this.important = important;
	}
	public int getUrgent() {
		return urgent;
	}
	public void setUrgent(int urgent) {
		this.urgent = urgent;
	}
	public boolean getEvent() {
		return event > 0;
	}
	public void setEvent(int is_event) {
		this.event = is_event;
	}
	public void setEvent(boolean isEvent) {
		this.event = (isEvent)?1:0;
	}
	public char getColor() {
		return color;
	}
	public void setColor(char color) {
		this.color = color;
	}
	
	/**
	 * Any letter other than r, g, b and w, including 'y', gets the yellow selector.
	 */
	public static int getBacgroundResurce(final char color){
		switch(color){
		case 'r':
			return R.drawable.selector_red;
		case 'g':
			return R.drawable.selector_green;
		case 'b':
			return R.drawable.selector_blue;
		case 'w':
			return R.drawable.white_gradient;
		default:
			return R.drawable.selector_yellow;
		}
	}
	
	
	// uno status tra 0, 1, 2, 3 come da convenzione
	public static boolean getImportantFromStatus(int status){
		switch (status) {
		case 0:
		case 1:
			return true;
		default:
			return false;
		}
	}
	
	// uno status tra 0, 1, 2, 3 come da convenzione
	public static boolean getUrgentFromStatus(int status){
		switch (status) {
		case 0:
		case 2:
			return true;
		default:
			return false;
		}
	}
	
	public String getProfile() {
		return profile;
	}
	public void setProfile(String profile) {
		this.profile = profile;
	}
	
	public String getTaskString() {
		return title + "\n" + description;
	}
	
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("title", title);
		cv.put("description", description);
		cv.put("profile", profile);
		cv.put("event", event);
		cv.put("important", important);
		cv.put("urgent", urgent);
		// Adding "" stores the char as a one-letter string, which the row constructor reads back
		// with charAt(0).
		cv.put("color", color + "");
		return cv;
	}
	
	/**
	 * Codes are 0 for important and urgent, 1 for important only, 2 for urgent only and 3 for
	 * neither. For example, important=0 and urgent=1 gives 2, which matches getUrgentFromStatus(2)
	 * true and getImportantFromStatus(2) false.
	 */
	public int getStatus(){
		if(important == 1 && urgent == 1) return 0;
		else if(important == 1 && urgent == 0) return 1;
		else if(important == 0 && urgent == 1) return 2;
		else return 3;
	}
	
	public static int getStatus(boolean important, boolean urgent){
		return (important && urgent)?0 :
				(important && !urgent)?1 :
				(!important && urgent)?2 : 3;
	}
}

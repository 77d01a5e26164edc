package com.quavovio.reminder;

/**
 * One stored reminder, a row of the reminders or sent table. Type 1 is a self reminder, type 2 an
 * SMS reminder sent to the phone number; the alarm is in epoch milliseconds.
 */
public class Reminder {
	private long id;
	private String title;
	private int type;
	private String description;
	private int color;
	private long alarm;
	private String phoneNumber;
	private String phoneName;
	private Boolean recurring;
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public int getColor() {
		return color;
	}
	
	public void setColor(int color) {
		this.color = color;
	}
	
	public long getAlarm() {
		return alarm;
	}
	
	public void setAlarm(long alarm) {
		this.alarm = alarm;
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	
	public String getPhoneName() {
		return phoneName;
	}
	
	public void setPhoneName(String phoneName) {
		this.phoneName = phoneName;
	}
	
	public Boolean getRecurring() {
		return recurring;
	}
	
	public void setRecurring(Boolean recurring) {
		this.recurring = recurring;
	}
}

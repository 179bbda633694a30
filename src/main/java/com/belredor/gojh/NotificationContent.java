package com.belredor.gojh;

class NotificationContent {
	/**
	 * The delimiter is not escaped when writing. The two number fields are read from the end of
	 * the line, so a message may itself contain "|".
	 */
	public static String DELIMITER = "|";
	public String message;
	/**
	 * The fire time in absolute epoch milliseconds.
	 */
	public long fireWhenMillis;
	public int id = 0;
	
	public NotificationContent(){
		
	}
	
	public NotificationContent(String message, long fireWhen, int id){
		this.message = message;
		this.fireWhenMillis = fireWhen;
		this.id = id;
	}
	
	public void serialize(StringBuilder buf) {	
		buf.append(message);
        buf.append(DELIMITER);
        buf.append(fireWhenMillis);
        buf.append(DELIMITER);
        buf.append(id);
    }
	
	public NotificationContent deserialize(String str)  {
		// The delimiter is escaped because split takes a regex, and a bare "|" would match between
		// every character.
		String[] content = str.split("\\" + DELIMITER);
		
		int fields = content.length;
		this.message = str.substring(0, str.lastIndexOf(DELIMITER, str.lastIndexOf(DELIMITER) - 1));
		this.fireWhenMillis = Long.valueOf(content[fields - 2]);
		this.id = Integer.valueOf(content[fields - 1]);
	
		return this;
	}
	
}

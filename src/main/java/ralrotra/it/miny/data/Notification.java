/*
 * Plain data holder for a notification: a Push, read and archived values kept as ints, a user id
 * and a TimeStamp. Each value has a getter and a setter with no checks.
 */
package ralrotra.it.miny.data;

public class Notification {

	private Push push;
	private int archived;
	private int read;
	private String userId;
	private TimeStamp timestamp;
	
	public Push getPush() {
		return push;
	}
	
	public void setPush(Push push) {
		this.push = push;
	}
	
	public int getArchived() {
		return archived;
	}
	
	public void setArchived(int archived) {
		this.archived = archived;
	}
	
	public int getRead() {
		return read;
	}
	
	public void setRead(int read) {
		this.read = read;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public TimeStamp getTimestamp() {
		return timestamp;
	}
	
	public void setTimestamp(TimeStamp timestamp) {
		this.timestamp = timestamp;
	}
	
	/**
	 * Inner non-static class, so each instance needs an enclosing Notification; sec and usec are
	 * both floats.
	 */
	public class TimeStamp {
		
		private float sec;
		private float usec;
		
		public float getSec() {
			return sec;
		}
		
		public void setSec(float sec) {
			this.sec = sec;
		}
		
		public float getUsec() {
			return usec;
		}
		
		public void setUsec(float usec) {
			this.usec = usec;
		}
	}
}

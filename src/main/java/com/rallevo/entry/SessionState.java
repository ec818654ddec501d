/*
 * Holds a session id, whether the session has finished and its integer result, and prints all
 * three on one line; the id starts at 0.
 */
package com.rallevo.entry;

public class SessionState {
	private int Id = 0;
	private boolean IsFinished;
	private int Result;
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public boolean getIsFinished() {
		return IsFinished;
	}
	public void setIsFinished(boolean isFinished) {
		IsFinished = isFinished;
	}
	public int getResult() {
		return Result;
	}
	public void setResult(int result) {
		Result = result;
	}
	@Override
	public String toString(){
		return "sessionId:" + Id + " isFinished:" + IsFinished + " result:" + Result;
	}
}

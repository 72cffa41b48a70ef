package com.renrero.lib;

import java.io.Serializable;

/**
 * A RenreRoAgent object which is the target data for Interface.
 */
public final class RenreRoAgent implements Serializable {
	/**
	 * UID
	 */
	private static final long serialVersionUID = 1124374472079118677L;
	/**
	 * RenreRo identification
	 */
	private String interactiveIndex;
	/**
	 * Status of current tag
	 */
	private int status;
	/**
	 * Detail information of the agent
	 */
	private String message;
	/**
	 * The delay time
	 */
	private long delayTimes;
	/**
	 * Pending times
	 */
	private int callTimes = 0;

	/**
	 * Leaves every field at its default: null index and message, status 0, delay 0 and callTimes
	 * 0.
	 */
	protected RenreRoAgent() {
		super();
	}
	
	
	/**
	 * callTimes is not set here, so it keeps its initial value of 0.
	 */
	protected RenreRoAgent(String interactiveIndex, int statusCode, String msg, long millis){
		super();
		this.interactiveIndex = interactiveIndex;
		this.status = statusCode;
		this.message = msg;
		this.delayTimes = millis;
	}

	/**
	 * @return interactive_index
	 */
	public final String getInteractiveIndex() {
		return interactiveIndex;
	}

	protected final void setInteractiveIndex(final String interactiveIndex) {
		this.interactiveIndex = interactiveIndex;
	}

	/**
	 * @return status
	 */
	public final int getStatus() {
		return status;
	}

	/**
	 * Set status code.
	 * 
	 * @param status
	 */
	protected final void setStatus(final int status) {
		this.status = status;
	}

	/**
	 * @return message
	 */
	public final String getMessage() {
		return message;
	}

	protected final void setMessage(final String message) {
		this.message = message;
	}

	/**
	 * @return delayTime
	 */
	public final long getdelayTimes() {
		return delayTimes;
	}

	/**
	 * Unlike the other setters, this is public, so code outside the package can change the delay
	 * after construction.
	 */
	public final void setdelayTimes(long millis) {
		this.delayTimes = millis;
	}

	/**
	 * @return The default value is 0
	 */
	protected final int getCallTimes() {
		return callTimes;
	}

	protected final void setCallTimes(final int callTimes) {
		this.callTimes = callTimes;
	}


}

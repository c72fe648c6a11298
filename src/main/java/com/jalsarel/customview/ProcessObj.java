/*
 * Plain mutable holder for one process row. All seven fields are strings, including the CPU and
 * memory figures and the status and flag values, so any parsing or formatting happens in the code
 * that fills or shows it.
 */
package com.jalsarel.customview;

/**
 * One row of the router's process list.
 */
public class ProcessObj {
	private String processName;
	private String cpu;
	private String memory;
	/**
	 * statu holds the raw status and statuText its displayed form; they are set separately and
	 * nothing here keeps them in step.
	 */
	private String statu;
	private String statuText;
	private String isTrue;
	private String desc;

	public String getProcessName() {
		return processName;
	}
	public void setProcessName(String processName) {
		this.processName = processName;
	}
	public String getCpu() {
		return cpu;
	}
	public void setCpu(String cpu) {
		this.cpu = cpu;
	}
	public String getMemory() {
		return memory;
	}
	public void setMemory(String memory) {
		this.memory = memory;
	}
	public String getStatu() {
		return statu;
	}
	public void setStatu(String statu) {
		this.statu = statu;
	}
	public String getStatuText() {
		return statuText;
	}
	public void setStatuText(String statuText) {
		this.statuText = statuText;
	}
	public String getIsTrue() {
		return isTrue;
	}
	public void setIsTrue(String isTrue) {
		this.isTrue = isTrue;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
}

/*
 * Holds the notification preferences as six booleans, all enabled by default. Vibration and cue
 * tone control how an alert is made, and the other four switch alerts by event type. Each flag has
 * a plain getter and setter, and nothing is persisted here, so callers must save and restore the
 * values themselves.
 */
package com.dorvivan.doctor.cloud.clinic.model;

/**  
 * @ClassName:  PromptModel 
 * @Description:消息提醒Model类
 *  
 */
public class PromptModel {
	private boolean isVibrator = true;// 是否启用振动提醒
	private boolean isCloudPatient = true;// 会诊
	private boolean isFindMe = true;// 找我
	private boolean isPatiendTalk = true;// 会诊中提醒
	private boolean isContactMe = true;// 联系我
	private boolean isCueTone = true;// 是否启用提示音
	public boolean isVibrator() {
		return isVibrator;
	}
	public void setVibrator(boolean isVibrator) {
		this.isVibrator = isVibrator;
	}
	public boolean isCloudPatient() {
		return isCloudPatient;
	}
	public void setCloudPatient(boolean isCloudPatient) {
		this.isCloudPatient = isCloudPatient;
	}
	public boolean isFindMe() {
		return isFindMe;
	}
	public void setFindMe(boolean isFindMe) {
		this.isFindMe = isFindMe;
	}
	public boolean isPatiendTalk() {
		return isPatiendTalk;
	}
	public void setPatiendTalk(boolean isPatiendTalk) {
		this.isPatiendTalk = isPatiendTalk;
	}
	public boolean isContactMe() {
		return isContactMe;
	}
	public void setContactMe(boolean isContactMe) {
		this.isContactMe = isContactMe;
	}
	public boolean isCueTone() {
		return isCueTone;
	}
	public void setCueTone(boolean isCueTone) {
		this.isCueTone = isCueTone;
	}
}

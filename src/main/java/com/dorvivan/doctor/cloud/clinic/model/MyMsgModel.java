/*
 * Serializable holder for a message entry that carries only a username.
 */
package com.dorvivan.doctor.cloud.clinic.model;

import java.io.Serializable;

/**
 * @ClassName: MyMsgModel
 * @Description: 我的消息
 * 
 */
public class MyMsgModel implements Serializable{
	public String username;
}

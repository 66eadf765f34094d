/*
 * Holds the client attributes that update rules are matched against, all as plain strings that may
 * be null; toString formats them for logging.
 */
package com.branoro.mall.version;

public class Account {
	public String version;
	public String patch;
	public String channel;
	public String os;
	public String device;
	public String user;

	@Override
	public String toString() {
		return String.format("version(%s), patch(%s), channel(%s), os(%s), device(%s), user(%s)", version, patch, channel, os, device, user);
	}
}

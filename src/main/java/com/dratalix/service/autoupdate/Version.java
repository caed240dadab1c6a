/*
 * Plain holder for the newest version: AppUpdate shows name and feature and opens targetUrl.
 */
package com.dratalix.service.autoupdate;

/**
 * 服务端最新版本信息（CheckVersion），code 与清单中的 versionCode 比较。
 */
public class Version {

	public float code;
	public String name;
	public String feature;
	public String targetUrl;

	public Version(float code, String name, String feature, String targetUrl) {
		this.code = code;
		this.name = name;
		this.feature = feature;
		this.targetUrl = targetUrl;
	}
}

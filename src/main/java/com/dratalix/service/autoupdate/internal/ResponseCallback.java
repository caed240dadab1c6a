/*
 * AppUpdate passes this to AutoVerifyTask to learn that a newer version was found.
 */
package com.dratalix.service.autoupdate.internal;

import com.dratalix.service.autoupdate.Version;

/**
 * 发现比当前安装包更新的版本时回调。
 */
public interface ResponseCallback {

	void onFoundLatestVersion(Version version);
}

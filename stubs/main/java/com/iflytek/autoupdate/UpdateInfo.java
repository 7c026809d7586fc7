// Stand-in for the update SDK: the stand-in's only answer, no update needed.
package com.iflytek.autoupdate;

public class UpdateInfo {

	public UpdateType getUpdateType() {
		return UpdateType.NoNeed;
	}
}

// Stand-in for the update SDK: the callback of IFlytekUpdate.autoUpdate.
package com.iflytek.autoupdate;

public interface IFlytekUpdateListener {

	void onResult(int errorcode, UpdateInfo result);
}

// Stand-in for the update SDK: the kinds of update an answer can report.
package com.iflytek.autoupdate;

public enum UpdateType {
	NoNeed
}

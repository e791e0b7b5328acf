// Stand-in for the feedback SDK, which no registry serves.
package com.umeng.fb;

public enum NotificationType {
	NotificationBar
}

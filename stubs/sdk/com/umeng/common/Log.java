// Stand-in for the SDK's log switch, which no registry serves.
package com.umeng.common;

public class Log {
	public static boolean LOG = false;
}

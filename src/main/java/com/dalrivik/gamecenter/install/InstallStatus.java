/*
 * Install phases; NULL is the starting state and WAIT marks a queued item.
 */
package com.dalrivik.gamecenter.install;

public enum InstallStatus {
	VERIFYING, WAIT, UNPACKING, INSTALLINGAPK, NULL, ERROR;
}

/*
 * Declares the install queue for GameItems: enqueue and stop, running and waiting queries, a
 * running count, a data refresh, and registration of listeners.
 */
package com.dalrivik.gamecenter.install;

import com.dalrivik.gamecenter.data.GameItem;

public abstract interface InstallManager
{
  public abstract int getRunningCount();

  public abstract void install(GameItem item);

  public abstract boolean isRunning(GameItem item);

  public abstract boolean isWait(GameItem item);

  public abstract void notifyData();

  public abstract void stop(GameItem item);

  public abstract void registerListener(InstallListener<GameItem> listener);

  public abstract void unregisterListener(InstallListener<GameItem> listener);
}

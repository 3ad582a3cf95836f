package com.fenlabex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import unnamed.DisplayManager;

/**
 * backToPrevious returns to lastDisplayable and sets bannerPending. The banner's own command
 * opens its URL, and any failure there is ignored.
 */
final class BannerCommandListener implements CommandListener {
  private final HelloWorld world;

  BannerCommandListener(HelloWorld world) {
    this.world = world;
  }

  @Override
  public final void commandAction(Command c, Displayable display) {
    if(c==world.backToPrevious){
      DisplayManager.setScreen(world.lastDisplayable);
      world.bannerPending = true;
    }
    else if (c==HelloWorld.hw.banner.command){
      try {
        world.platformRequest(HelloWorld.hw.banner.getUrl());
      } catch (Exception e){}
    }
  }
}

package com.galvemex.remotesupport.manager;

public final class R {
  private R() {
  }
}

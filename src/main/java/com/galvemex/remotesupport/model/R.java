package com.galvemex.remotesupport.model;

public final class R {

	private R() {}

}

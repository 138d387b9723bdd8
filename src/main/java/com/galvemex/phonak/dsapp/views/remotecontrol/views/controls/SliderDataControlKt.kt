package com.galvemex.phonak.dsapp.views.remotecontrol.views.controls

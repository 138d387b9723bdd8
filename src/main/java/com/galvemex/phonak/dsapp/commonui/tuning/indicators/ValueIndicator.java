package com.galvemex.phonak.dsapp.commonui.tuning.indicators;

/**
 * An indicator drawing a level from 0 to 100 percent.
 */
public interface ValueIndicator {
    void setPercent(int percent);
}

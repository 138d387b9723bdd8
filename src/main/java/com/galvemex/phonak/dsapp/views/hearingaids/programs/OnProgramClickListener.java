/*
 * Receives the Program a user clicked in the program list.
 */
package com.galvemex.phonak.dsapp.views.hearingaids.programs;

interface OnProgramClickListener {
    void onProgramClick(Program program);
}

/*
 * Callback through which ProgramsPresenter delivers each rebuilt program list.
 */
package com.galvemex.phonak.dsapp.views.hearingaids.programs;

import java.util.List;

public interface ProgramsView {
    void didUpdatePrograms(List<Program> programs);
}

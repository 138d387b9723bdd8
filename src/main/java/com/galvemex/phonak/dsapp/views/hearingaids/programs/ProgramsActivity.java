/*
 * Lists the hearing-aid programs that a ProgramsPresenter supplies, and opens
 * ProgramDetailActivity when a row is tapped. A deletion confirmed on the detail screen comes back
 * through onActivityResult, is stored in programToDelete, and is carried out in onResume once the
 * presenter has been started and resumed. The presenter pushes new lists through didUpdatePrograms
 * and is stopped in onPause.
 */
package com.galvemex.phonak.dsapp.views.hearingaids.programs;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvemex.phonak.dsapp.R;

import java.util.ArrayList;
import java.util.List;

public class ProgramsActivity extends AppCompatActivity implements ProgramsView {
    private static final String TAG = ProgramsActivity.class.getSimpleName();
    /**
     * Request code used to recognise results from the detail screen.
     */
    private static final int SHOW_PROGRAM_DETAIL = 999;

    /**
     * The adapter holds this same list, so it is updated in place rather than reassigned.
     */
    private List<Program> programs = new ArrayList<>();
    private RecyclerView.Adapter programsAdapter;

    private ProgramsPresenter presenter;
    /**
     * Set by onActivityResult and cleared after one delete attempt. Android delivers the result
     * before onResume, so it is handled during that resume.
     */
    private Program programToDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programs);

        RecyclerView programsRecyclerView = findViewById(R.id.programs_recycler_view);
        programsRecyclerView.setHasFixedSize(true);
        // Use a linear layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        programsRecyclerView.setLayoutManager(layoutManager);

        programsRecyclerView.addItemDecoration(new DividerItemDecoration(programsRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL));

        // specify an adapter
        programsAdapter = new ProgramsAdapter(programs, this::navigateToProgramDetail);
        programsRecyclerView.setAdapter(programsAdapter);

        presenter = new ProgramsPresenter(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter is started again on every resume because onPause stops it.
        presenter.start();
        presenter.resume();

        attemptToDeleteProgram();
    }

    /**
     * If a program to be deleted has been received, asks the presenter to delete that program
     */
    private void attemptToDeleteProgram() {
        if (programToDelete != null) {
            // The presenter decides whether the preset id can be deleted; a refusal is only
            // logged.
            if (presenter.canDeletePreset(programToDelete.getId())) {
                Log.d(TAG, "Deleting preset with id " + programToDelete.getId());
                presenter.deletePreset(programToDelete.getId());
            } else {
                Log.e(TAG, "Cannot delete preset with id " + programToDelete.getId());
            }
            // Cleared in both cases so a later resume does not try the same deletion again.
            programToDelete = null;
        }
    }

    private void navigateToProgramDetail(Program program) {
        Intent detailScreenIntent = ProgramDetailActivity.getStartActivityIntent(this, program);
        // The detail screen's result is routed back through onActivityResult under
        // SHOW_PROGRAM_DETAIL.
        startActivityForResult(detailScreenIntent, SHOW_PROGRAM_DETAIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SHOW_PROGRAM_DETAIL) {
            if (resultCode == ProgramDetailActivity.RESULT_PROGRAM_DELETED) {
                // The detail screen always sets a result intent with this code, so data carries
                // the Program.
                programToDelete = data.getParcelableExtra(ProgramDetailActivity.PROGRAM_ARG_KEY);
            }
        }
    }

    @Override
    public void didUpdatePrograms(List<Program> programs) {
        // Clearing and refilling the shared list keeps the adapter's reference valid before it is
        // told to redraw.
        this.programs.clear();
        this.programs.addAll(programs);
        programsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        presenter.stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter = null;
    }
}

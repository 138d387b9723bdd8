/*
 * Binds a list of programs to RecyclerView rows, showing each program's display name and type
 * description. The list is the caller's own instance, so the caller changes it and then notifies
 * the adapter. Tapping a row passes that row's Program to the supplied listener.
 */
package com.galvemex.phonak.dsapp.views.hearingaids.programs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvemex.phonak.dsapp.R;

import java.util.List;

public class ProgramsAdapter extends RecyclerView.Adapter<ProgramsAdapter.ViewHolder> {
    /**
     * Held by reference, not copied, so changes the owner makes appear after it notifies the
     * adapter.
     */
    private final List<Program> programs;
    private final OnProgramClickListener listener;

    public ProgramsAdapter(List<Program> programs, OnProgramClickListener listener) {
        this.programs = programs;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hearing_aids_programs_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Program program = programs.get(position);
        holder.bind(program, listener);
    }

    @Override
    public int getItemCount() {
        return programs.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView;
        TextView kindTextView;

        ViewHolder(View view) {
            super(view);
            nameTextView = view.findViewById(R.id.program_name);
            kindTextView = view.findViewById(R.id.program_kind);
        }

        void bind(final Program program, final OnProgramClickListener listener) {
            nameTextView.setText(program.getDisplayName());
            kindTextView.setText(program.getType().getDescriptionRes());
            // The click listener is set again on each bind so that a recycled row reports the
            // program it now shows.
            itemView.setOnClickListener(v -> listener.onProgramClick(program));
        }
    }
}

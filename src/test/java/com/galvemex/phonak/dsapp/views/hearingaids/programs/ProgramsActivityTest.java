/*
 * Tests the programs list and detail screens on a remote-control model built by
 * RemoteControlInitializer from the support's mobile core, with both simulated aids paired, on a
 * 1200dp-high screen. Programs reach the model in one of two ways. connectBothOnce connects each
 * paired device, initializes for the real sides and handles, waits for the ready state and tears
 * the model down. openListWithACustomProgram instead initializes with empty lists, waits for six
 * presets and clones the first as "Mine". openList starts ProgramsActivity and waits until adapter
 * and child counts match. openDetail taps a row and launches ProgramDetailActivity from the intent
 * the list started for a result.
 */
package com.galvemex.phonak.dsapp.views.hearingaids.programs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.views.remotecontrol.RemoteControlInitializer;
import com.galvemex.remotecontrol.interfacemodel.RemoteControl;
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetKitFeature;
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetName;
import com.galvemex.remotesupport.RemoteSupportTestSupport;

import android.view.View;
import com.galvemex.phonak.dsapp.views.remotecontrol.common.PresetExtensionKt;
import com.galvemex.remotecontrol.interfacemodel.features.roger.RogerLicenseStatus;
import com.galvemex.audiologicalcore.Side;
import com.galvemex.mobilecore.Device;
import com.galvemex.mobilecore.DeviceTestSupport;
import com.galvemex.mobilecore.HDSide;
import com.galvemex.remotecontrol.implementation.features.RemoteControlImpl;
import com.galvemex.remotecontrol.interfacemodel.RemoteControlModelState;
import com.galvemex.remotecontrol.interfacemodel.common.EventNotifierToken;
import com.galvemex.remotecontrol.interfacemodel.common.RecurringEvent;
import com.galvemex.remotecontrol.interfacemodel.common.SideRelated;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

/** The programs list and detail on the remote-control model of the simulated pair, built as ModelManager builds it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ProgramsActivityTest {

    /**
     * Holds the mobileCoreManager that the model and the paired devices come from.
     */
    private RemoteSupportTestSupport support;
    private RemoteControl remoteControl;
    /**
     * Kept as a controller so the list can be paused and resumed around the detail screen.
     */
    private ActivityController<ProgramsActivity> list;
    private RecyclerView rows;
    /**
     * Kept so the detail's result can be delivered back against the same request intent.
     */
    private Intent detailIntent;
    /**
     * Kept so a test can destroy the detail screen and observe what that releases.
     */
    private ActivityController<ProgramDetailActivity> detailController;

    @Before
    public void setUp() {
        support = RemoteSupportTestSupport.start();
        RemoteSupportTestSupport.pairBoth();
        remoteControl = new RemoteControlInitializer(support.mobileCoreManager.getInfoDbGlue(),
                support.mobileCoreManager.getMobileCore(), RuntimeEnvironment.getApplication()).initialize();
    }

    private PresetKitFeature kit() {
        // Null until the model publishes a preset kit; callers poll kit() != null before using it.
        return remoteControl.getPresetKit() == null ? null : remoteControl.getPresetKit().getValue();
    }

    private void openList(int programs) {
        list = Robolectric.buildActivity(ProgramsActivity.class).setup();
        rows = list.get().findViewById(R.id.programs_recycler_view);
        // Both counts must match: the adapter can know the items before the RecyclerView has laid
        // them out, and row() reads laid-out children by index.
        RemoteSupportTestSupport.awaitOnTheAids(() -> rows.getAdapter().getItemCount() == programs && rows.getChildCount() == programs);
    }

    private String row(int position, int id) {
        // position is a child index, so it equals the adapter position only while all rows are
        // laid out from the top, which openList waits for.
        return ((TextView) rows.getChildAt(position).findViewById(id)).getText().toString();
    }

    /** Taps the row and opens the detail screen the list asks for (the list pauses meanwhile). */
    private ProgramDetailActivity openDetail(int position) {
        rows.getChildAt(position).performClick();
        // getNextStartedActivityForResult consumes the intent the list launched for a result, and
        // that same intent builds the detail.
        detailIntent = shadowOf(list.get()).getNextStartedActivityForResult().intent;
        list.pause();
        detailController = Robolectric.buildActivity(ProgramDetailActivity.class, detailIntent).setup();
        return detailController.get();
    }

    private static void rename(ProgramDetailActivity detail, String name) {
        detail.findViewById(R.id.btn_edit_clear).performClick();
        EditText field = detail.findViewById(R.id.display_name);
        field.setText(name);
        // Sending Done through onEditorAction is what submits the name; the refused case below
        // expects the field to revert afterwards.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** What Home did before: both aids connected and the model initialized for them once. */
    private void connectBothOnce() throws InterruptedException {
        List<Side> sides = new ArrayList<>();
        List<Integer> handles = new ArrayList<>();
        // Devices are connected one at a time, blocking on onConnected before the next. The handle
        // from requestConnection and the side go into their lists in the same order, so
        // sides.get(i) pairs with handles.get(i).
        for (Device device : support.mobileCoreManager.getPairedMobileCoreDevices()) {
            DeviceTestSupport.Events events = new DeviceTestSupport.Events();
            handles.add(device.requestConnection(DeviceTestSupport.options(), events));
            events.await("onConnected");
            // HDSide.Left maps to Side.LEFT; any other fitting side becomes RIGHT.
            sides.add(device.getDescriptor().getFittingSide() == HDSide.Left ? Side.LEFT : Side.RIGHT);
        }
        remoteControl.initialize(sides, handles);
        // Both sides must report ReadyAndInSynchWithHd; a model ready on one side only keeps the
        // wait going.
        SideRelated.Individual<RemoteControlModelState> ready = new SideRelated.Individual<>(
                RemoteControlModelState.ReadyAndInSynchWithHd, RemoteControlModelState.ReadyAndInSynchWithHd);
        RemoteSupportTestSupport.awaitOnTheAids(() -> ready.equals(remoteControl.getModelState()));
        // The model is torn down once both sides were ready; the list test still expects six
        // programs afterwards.
        remoteControl.tearDown();
    }

    @Test
    public void listShowsThePresetKitsPrograms() throws InterruptedException {
        connectBothOnce();
        // Six rows: row 0 is a fitted program, row 4 an app program and row 5 the Roger program
        // opened below.
        openList(6);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ha_program_type_fitted),
                row(0, R.id.program_kind));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ha_program_type_app),
                row(4, R.id.program_kind));

        // The Roger program shows each side's licence: installed on the left aid, not on the right.
        ProgramDetailActivity roger = openDetail(5);
        assertEquals(View.VISIBLE, roger.findViewById(R.id.roger_section).getVisibility());
        assertEquals(PresetExtensionKt.description(RogerLicenseStatus.Installed, roger),
                ((TextView) roger.findViewById(R.id.roger_status_left)).getText().toString());
        assertEquals(PresetExtensionKt.description(RogerLicenseStatus.NotInstalled, roger),
                ((TextView) roger.findViewById(R.id.roger_status_right)).getText().toString());
    }

    /** A custom program "Mine" cloned from the first one, then the list with its six rows. */
    private void openListWithACustomProgram() {
        // Empty sides and handles mean no connected aid is passed in; the six presets are still
        // awaited from the model.
        remoteControl.initialize(Collections.emptyList(), Collections.emptyList());
        RemoteSupportTestSupport.awaitOnTheAids(() -> kit() != null && kit().getPresets().size() == 6);
        // Cloning the first preset adds one custom preset, so the list grows to seven rows with
        // the clone at position 6.
        kit().getPresets().get(0).getCustomPresetCloneable().cloneAsCustomPreset("Mine");
        RemoteSupportTestSupport.awaitOnTheAids(() -> kit().getCustomPresets().size() == 1);
        openList(7);
        assertEquals("Mine", row(6, R.id.program_name));
    }

    @Test
    public void aProgramIsRenamedAndARenameToAnExistingNameIsRefused() {
        openListWithACustomProgram();
        String first = row(0, R.id.program_name);
        ProgramDetailActivity detail = openDetail(6);
        TextView field = detail.findViewById(R.id.display_name);

        // The name of row 0 with its spaces removed is expected to count as an existing name, so
        // both the field and the model keep "Mine".
        rename(detail, first.replace(" ", ""));
        RemoteSupportTestSupport.awaitOnTheAids(() -> true);
        assertEquals("Mine", field.getText().toString());
        assertEquals(new PresetName.Custom("Mine"), kit().getCustomPresets().get(0).getDisplayName());

        rename(detail, "At home");
        // A name not yet in use is accepted, and the model's custom preset takes it.
        RemoteSupportTestSupport.awaitOnTheAids(() -> new PresetName.Custom("At home").equals(kit().getCustomPresets().get(0).getDisplayName()));
    }

    @Test
    public void aCustomProgramIsDeletedFromTheList() {
        openListWithACustomProgram();
        ProgramDetailActivity detail = openDetail(6);
        detail.findViewById(R.id.delete_program_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        ShadowActivity shadowDetail = shadowOf(detail);
        // The detail's result code and intent are handed to the list by hand against the request
        // intent before it resumes, as on a real return from the detail.
        shadowOf(list.get()).receiveResult(detailIntent, shadowDetail.getResultCode(), shadowDetail.getResultIntent());
        list.resume();

        // The custom preset must be gone from the model and the list back to the six presets.
        RemoteSupportTestSupport.awaitOnTheAids(() -> kit().getCustomPresets().isEmpty() && rows.getAdapter().getItemCount() == 6);
    }

    @Test
    public void aClosedDetailScreenLeavesNoHandlerOnTheRemoteControl() {
        openListWithACustomProgram();
        AtomicInteger handlers = new AtomicInteger();
        ((RemoteControlImpl) remoteControl).setPropertyChanged(new RecurringEvent<>(new EventNotifierToken<>(), count -> {
            handlers.set(count);
            return Unit.INSTANCE;
        }));
        openDetail(6);
        // The open detail screen is expected to be the single subscriber.
        assertEquals(1, handlers.get());

        detailController.destroy();
        // Destroying the detail must bring the reported count back to zero.
        RemoteSupportTestSupport.awaitOnTheAids(() -> handlers.get() == 0);
    }
}

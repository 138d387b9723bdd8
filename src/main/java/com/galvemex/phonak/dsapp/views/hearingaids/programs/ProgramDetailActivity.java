/*
 * Shows and edits one hearing-aid program passed in through the start intent, and asks the
 * previous screen to delete it. onCreate wires the views and reads the Program, then connects to
 * the shared RemoteControl and fills the views with updateUI. The preset kit is fetched only once
 * the model state allows non-connected operations, and it is fetched again on every
 * property-changed event. Renaming goes through saveName, which validates the name against the
 * preset names and renames the preset whose id matches. Confirmed deletion is not done here: the
 * activity finishes with RESULT_PROGRAM_DELETED and the Program in the result intent.
 */
package com.galvemex.phonak.dsapp.views.hearingaids.programs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.commonui.dialog.Popup;
import com.galvemex.phonak.dsapp.views.remotecontrol.RemoteControlInitializer;
import com.galvemex.phonak.dsapp.views.remotecontrol.common.PresetExtensionKt;
import com.galvemex.remotecontrol.interfacemodel.RemoteControl;
import com.galvemex.remotecontrol.interfacemodel.RemoteControlModelState;
import com.galvemex.remotecontrol.interfacemodel.common.EventHandlerToken;
import com.galvemex.remotecontrol.interfacemodel.common.RecurringEvent;
import com.galvemex.remotecontrol.interfacemodel.common.SideRelated;
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.Preset;
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetKitFeature;
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetName;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;

public class ProgramDetailActivity extends AppCompatActivity implements Popup.DialogListener {
    /**
     * Extra key used twice: for the Program in the start intent and for the Program in the
     * deletion result.
     */
    final static String PROGRAM_ARG_KEY = "program";
    /**
     * Result code that ProgramsActivity checks to learn that the user confirmed deletion.
     */
    final static int RESULT_PROGRAM_DELETED = 10;

    private EditText displayName;
    private ImageView editClearButton;
    private TextView originalName;
    private TextView programType;
    private LinearLayout rogerSection;
    private LinearLayout originalNameContainer;
    private TextView rogerStatusLeft;
    private TextView rogerStatusRight;
    private TextView rogerOption;
    private Button deleteProgramButton;

    /**
     * Each dialog field is non-null only while its popup is open, so the shared listener callbacks
     * can tell which popup was answered.
     */
    private AlertDialog deleteProgramDialog;
    private AlertDialog deletionFailureDialog;

    private RemoteControl remoteControl;
    private PresetKitFeature presetKit;
    /**
     * Non-null once a property-changed handler is registered; registerEvents checks it to avoid
     * adding a second handler, and onDestroy removes it.
     */
    private EventHandlerToken remoteControlEventHandlerToken;

    /**
     * Replaced by a new instance after a successful rename, so the deletion result carries the
     * current display name.
     */
    private Program program;

    public static Intent getStartActivityIntent(Context context, Program program) {
        Intent intent = new Intent(context, ProgramDetailActivity.class);
        intent.putExtra(PROGRAM_ARG_KEY, program);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_detail);

        displayName = findViewById(R.id.display_name);
        displayName.setOnEditorActionListener((v, actionId, event) -> {
            // Accepts the IME Done or Search action, or a hardware Enter key-down; other actions
            // and key-up events return false and reach the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                    || event != null && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // Shift+Enter is not consumed here, so the EditText handles it normally.
                if (event == null || !event.isShiftPressed()) {
                    String newDisplayName = displayName.getText().toString();
                    // Saving and closing the keyboard happen only when the text differs from the
                    // program's current name.
                    if (!(newDisplayName.equals(program.getDisplayName()))) {
                        saveName(newDisplayName);
                        hideKeyboard();
                    } else {
                        resetDisplayName();
                    }
                    return true;
                }
            }
            return false;
        });
        displayName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Colour feedback runs only while the field is enabled, so text set after
                // hideKeyboard has disabled it does not recolour the field.
                if (displayName.isEnabled()) {
                    changeColorOfDisplayName(isNameAcceptable(displayName.getText().toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editClearButton = findViewById(R.id.btn_edit_clear);
        editClearButton.setOnClickListener(v -> {
            // The button toggles: while the field has focus it clears the text, otherwise it
            // enables editing, focuses the field and shows the keyboard.
            if (displayName.hasFocus()) {
                resetDisplayName();
            } else {
                displayName.setEnabled(true);
                displayName.setFocusable(true);
                displayName.setFocusableInTouchMode(true);
                displayName.requestFocus();

                InputMethodManager inputMethodManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(displayName, InputMethodManager.SHOW_IMPLICIT);
                }

                // Places the cursor after the last character so typing appends to the current
                // name.
                displayName.setSelection(displayName.getText().length());

                // Switches to the close icon; hideKeyboard restores the edit icon once a name has
                // been saved.
                editClearButton.setImageResource(R.drawable.rc_arrow_close);
            }
        });

        originalName = findViewById(R.id.original_name);
        originalNameContainer = findViewById(R.id.original_name_container);
        programType = findViewById(R.id.program_type);
        rogerSection = findViewById(R.id.roger_section);
        rogerStatusLeft = findViewById(R.id.roger_status_left);
        rogerStatusRight = findViewById(R.id.roger_status_right);
        rogerOption = findViewById(R.id.roger_option);
        deleteProgramButton = findViewById(R.id.delete_program_button);
        deleteProgramButton.setOnClickListener(v -> deleteProgram());

        // The program must be read before updateUI runs, and the listeners above also read it.
        program = getIntent().getParcelableExtra(PROGRAM_ARG_KEY);
        initialiseRemoteControl();
        updateUI();
    }

    @Override
    protected void onDestroy() {
        // The remote control outlives this screen, so its handler is removed here.
        if (remoteControlEventHandlerToken != null) {
            remoteControlEventHandlerToken.remove();
            remoteControlEventHandlerToken = null;
        }
        super.onDestroy();
    }

    /**
     * Hide soft-keyboard and disable the display name edit field
     */
    private void hideKeyboard() {
        displayName.setEnabled(false);
        displayName.setFocusable(false);
        displayName.setFocusableInTouchMode(false);
        displayName.clearFocus();

        editClearButton.setImageResource(R.drawable.rc_edit);

        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    displayName.getWindowToken(), 0);
        }
    }

    /**
     * Clear the display name field
     */
    private void resetDisplayName() {
        displayName.setText("");
    }

    /**
     * Initialise the connection to the remote control library
     */
    private void initialiseRemoteControl() {
        remoteControl = RemoteControlInitializer.remoteControlInstance;
        // Called with two empty lists on the shared instance that this screen takes from
        // RemoteControlInitializer.
        remoteControl.initialize(Collections.emptyList(), Collections.emptyList());
        initializePresetKit();
        // Registering here covers the case where the preset kit is not ready yet; the later change
        // events then retry initializePresetKit.
        registerEvents();
    }

    /**
     * initialize the preset kit
     */
    private void initializePresetKit() {
        if (remoteControl == null) {
            return;
        }

        // Until this check passes, presetKit stays null: isNameAcceptable then skips the duplicate
        // check and saveName renames nothing.
        if (isReadyForNonConnectedOperations(remoteControl.getModelState())) {
            SideRelated.Combined<? extends PresetKitFeature> presetKit = remoteControl.getPresetKit();
            this.presetKit = (presetKit == null) ? null : presetKit.getValue();
            // Calling registerEvents again is harmless because the token guard stops a second
            // registration.
            registerEvents();
        }
    }

    /**
     * @return true if both sides report a state and at least one is ready for non-connected operations
     */
    private boolean isReadyForNonConnectedOperations(SideRelated<RemoteControlModelState> state) {
        // The state is cast to the per-side form; any other SideRelated subtype would throw a
        // ClassCastException here.
        SideRelated.Individual<RemoteControlModelState> remoteControlState =
                (SideRelated.Individual<RemoteControlModelState>) state;
        RemoteControlModelState leftState = remoteControlState.getLvalue();
        RemoteControlModelState rightState = remoteControlState.getRvalue();

        // Example: left ReadyForNonConnectedOperations with right in any other non-null state
        // gives true; a null on either side gives false.
        return (
                leftState != null &&
                        rightState != null &&
                        (
                                leftState.equals(RemoteControlModelState.ReadyForNonConnectedOperations) ||
                                        rightState.equals(RemoteControlModelState.ReadyForNonConnectedOperations)
                        )
        );
    }

    /**
     * Register the remote control events
     */
    private void registerEvents() {
        if ((remoteControl != null) &&
                (remoteControl.getPropertyChanged() != null) &&
                remoteControlEventHandlerToken == null) {
            remoteControlEventHandlerToken =
                    ((RecurringEvent<?>) remoteControl.getPropertyChanged())
                            .addRecurringHandler(p -> {
                                // Each property-changed event re-runs initializePresetKit, so
                                // presetKit is refreshed once the model becomes ready.
                                initializePresetKit();
                                return Unit.INSTANCE;
                            });
        }
    }

    /**
     * Rejects an empty name and any name that matches an existing preset's display name once all
     * spaces are removed from both.
     */
    private Boolean isNameAcceptable(String enteredName) {
        if (enteredName.equals("")) {
            return false;
        }

        List<Preset> presets = presetKit == null ? null : presetKit.getPresets();
        if (presets != null) {
            for (Preset iter : presets) {
                PresetName presetName = iter.getDisplayName();
                if (presetName != null) {
                    String name = Objects.toString(PresetExtensionKt.description(presetName, this), "");
                    // Example: if a preset is described as "My Music", then "MyMusic" and "My
                    // Music" are both rejected. This includes the preset being edited, so removing
                    // only spaces from its own name fails.
                    if (name.replace(" ", "").equals(enteredName.replace(" ", ""))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Update the color of the display name on the activity
     *
     * @param isAcceptableName indicates whether the name is acceptable or not
     */
    private void changeColorOfDisplayName(boolean isAcceptableName) {
        if (isAcceptableName) {
            displayName.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        } else {
            displayName.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.phAlertColor));
        }
    }

    /**
     * Save the display name
     */
    private void saveName(String newName) {
        // The colour is set on every save attempt, so a rejected name stays shown in the alert
        // colour until the previous name is restored.
        boolean isAcceptableName = isNameAcceptable(newName);
        changeColorOfDisplayName(isAcceptableName);

        if (isAcceptableName) {
            if (presetKit != null) {
                Preset presetFound = null;
                List<Preset> presets = presetKit.getPresets();
                if (presets != null) {
                    for (Preset preset : presets) {
                        // The preset is matched by id, so the rename works whatever the current
                        // name is; if no id matches, nothing is renamed and program is left
                        // unchanged.
                        if (Objects.equals(preset.getId(), program.getId())) {
                            presetFound = preset;
                            break;
                        }
                    }
                }

                if (!newName.isEmpty()) {
                    if (presetFound != null) {
                        presetFound.rename(newName);
                        // Rebuilds the Program with only the display name changed and every other
                        // field copied.
                        program = new Program(program.getId(),
                                newName,
                                program.getOriginalName(),
                                program.getType(),
                                program.isDeletable(),
                                program.hasRogerSection(),
                                program.getRogerStatusLeft(),
                                program.getRogerStatusRight(),
                                program.getRogerOption());
                    }
                } else {
                    displayName.setText(program.getDisplayName());
                }
            }
        } else {
            // A rejected name is replaced with the last saved name.
            displayName.setText(program.getDisplayName());
        }
    }

    /**
     * Update the view on the screen, using
     * the latest details contained in the program
     */
    private void updateUI() {
        displayName.setText(program.getDisplayName());

        manageOriginalNameVisibility();

        // The type supplies a string resource id, which setText resolves.
        programType.setText(program.getType().getDescriptionRes());

        rogerSection.setVisibility(program.hasRogerSection() ? View.VISIBLE : View.GONE);
        rogerStatusLeft.setText(program.getRogerStatusLeft());
        rogerStatusRight.setText(program.getRogerStatusRight());
        rogerOption.setText(program.getRogerOption());

        // The button is shown only for MY_CUSTOM_SETTING, while deleteProgram separately checks
        // isDeletable to choose between the two dialogs.
        boolean deletable = (program.getType() == Program.Type.MY_CUSTOM_SETTING);
        deleteProgramButton.setVisibility((deletable ? View.VISIBLE : View.GONE));
    }

    /**
     * Manage the visibility of the original name
     */
    private void manageOriginalNameVisibility() {
        // Custom settings hide the whole original-name row; other types show it with the original
        // name.
        if (program.getType() == Program.Type.MY_CUSTOM_SETTING) {
            originalNameContainer.setVisibility(View.GONE);
        } else {
            originalName.setText(program.getOriginalName());
        }
    }

    /**
     * Ask for confirmation to delete the program, or tell that it cannot be deleted
     */
    private void deleteProgram() {
        if (program.isDeletable()) {
            showDeleteProgramDialog();
        } else {
            showDeletionFailureDialog();
        }
    }

    /**
     * Show the deletion dialog
     */
    private void showDeleteProgramDialog() {
        Popup deleteProgramPopup = new Popup(this,
                R.layout.dialog_alert_2_button,
                R.drawable.icon_warning,
                R.string.ha_program_delete_title_text,
                R.string.ha_program_delete_subtitle_text,
                R.string.ha_program_delete_button_text,
                R.string.ha_program_delete_cancel_button_text,
                this);
        // The field is set before show so the callbacks can tell that this popup is open.
        deleteProgramDialog = deleteProgramPopup.createDialog();
        deleteProgramDialog.show();
    }

    /**
     * Show the deletion failure dialog
     */
    private void showDeletionFailureDialog() {
        Popup deletionFailurePopup = new Popup(this,
                R.layout.dialog_alert_1_button_green,
                R.drawable.icon_warning,
                R.string.ha_program_deletion_failure_title_text,
                R.string.ha_program_deletion_failure_subtitle_text,
                R.string.ha_program_deletion_failure_close_button_text,
                this);
        deletionFailureDialog = deletionFailurePopup.createDialog();
        deletionFailureDialog.show();
    }

    @Override
    public void onPositiveButtonClicked() {
        // The confirmation popup is checked first. Confirming returns the Program with
        // RESULT_PROGRAM_DELETED and closes the screen, leaving the actual deletion to the caller.
        if (deleteProgramDialog != null) {
            deleteProgramDialog.dismiss();
            deleteProgramDialog = null;

            Intent intent = new Intent();
            intent.putExtra(PROGRAM_ARG_KEY, program);
            setResult(RESULT_PROGRAM_DELETED, intent);
            finish();
        } else if (deletionFailureDialog != null) {
            deletionFailureDialog.dismiss();
            deletionFailureDialog = null;
        }
    }

    @Override
    public void onNegativeButtonClicked() {
        // Cancelling confirmation just closes the popup; the failure popup is not closed by this
        // callback.
        if (deleteProgramDialog != null) {
            deleteProgramDialog.dismiss();
            deleteProgramDialog = null;
        }
    }
}

/*
 * Shows three fixed, localized double-tap choices as radio rows and keeps at most one of them
 * checked. A tap on a row or on its radio button goes to updateSelection, which acts only while
 * isEnabled is true: it stores the row's position, passes it to the callback and redraws every
 * row. Callers set selectedPosition and isEnabled directly, and rows show the new values only
 * after the adapter is refreshed.
 */
package com.galvemex.phonak.dsapp.views.hearingaids.tapcontrol

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galvemex.phonak.dsapp.R

class TapControlAdapter(
    val context: Context,
    private val callback: (Int) -> Unit
) : RecyclerView.Adapter<TapControlAdapter.ViewHolder>() {

    private val settings = ArrayList(
        listOf(
            context.getString(R.string.ha_doubletap_pause_resume),
            context.getString(R.string.ha_doubletap_voice_assistant),
            context.getString(R.string.ha_doubletap_off)
        )
    )

    /**
     * Starts at NO_POSITION, so no row is checked until a caller or a tap sets a position.
     */
    var selectedPosition: Int = RecyclerView.NO_POSITION
    var isEnabled = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.tap_control_setting_row, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return settings.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.settingRadioButton.isEnabled = isEnabled
        // Both states are set on every bind because rows are recycled and could keep another row's
        // values.
        holder.settingRadioButton.isChecked = position == selectedPosition
        holder.settingDescription.text = settings[position]
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val settingRadioButton: RadioButton = view.findViewById(R.id.setting_radio_button)
        val settingDescription: TextView = view.findViewById(R.id.setting_description)

        init {
            view.setOnClickListener { updateSelection() }

            // Applies the flag when the row is created, and onBindViewHolder sets it again, so a
            // later change to isEnabled reaches each row on its next bind.
            settingRadioButton.isEnabled = isEnabled
            settingRadioButton.setOnClickListener { updateSelection() }
        }

        private fun updateSelection() {
            if (isEnabled) {
                selectedPosition = adapterPosition
                callback.invoke(selectedPosition)
                // A full rebind is needed because the row that was checked before must be
                // unchecked as well.
                notifyDataSetChanged()
            }
        }
    }
}

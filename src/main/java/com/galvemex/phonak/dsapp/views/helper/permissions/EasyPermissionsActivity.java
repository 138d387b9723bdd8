/*
 * Base activity that wraps the EasyPermissions library so subclasses can ask for phone, location
 * or camera-and-microphone permissions and learn the outcome through permissionGranted and
 * permissionDenied. A grant call checks the permissions already held and either calls back at once
 * or starts a request under one shared request code. The system result is routed into the library,
 * which invokes the annotated method on success or the denied callback otherwise. Permanent
 * denials open the app settings dialog, and a cancelled return from that settings screen also
 * reports denial.
 */
package com.galvemex.phonak.dsapp.views.helper.permissions;

import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.galvemex.phonak.dsapp.R;

import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class EasyPermissionsActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    private final static String TAG = EasyPermissionsActivity.class.getSimpleName();

    /**
     * All three permission groups share this one code, so the annotated method cannot tell which
     * group was granted. It must equal the value in the AfterPermissionGranted annotation below.
     */
    private static final int REQUEST_CODE_PERMISSION = 1000; //some code which matches @AfterPermissionGranted

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the library, which calls the granted and denied callbacks on this
        // activity and, when every requested permission was granted, the method annotated with
        // this request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsGranted() called with: requestCode = [" + requestCode + "], perms = [" + perms + "]");
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.w(TAG, "onPermissionsDenied() called with: requestCode = [" + requestCode + "], perms = [" + perms + "]");

        // If any denied permission was refused with "don't ask again", the dialog points to
        // settings and the subclass is not told of the denial until the user comes back.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            //permission permanently denied by user, show dialog to enable them in Settings
            new AppSettingsDialog.Builder(this).build().show();
        } else {
            permissionDenied();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a cancelled return from the settings screen opened by that dialog counts as a
        // denial here.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE && resultCode == RESULT_CANCELED)
            permissionDenied();
    }

    protected abstract void permissionDenied();

    protected abstract void permissionGranted();

    protected void grantPermissionPhone() {
        grantPermissionThenExecute(new String[]{android.Manifest.permission.READ_PHONE_STATE}, R.string.phone_permission_rationale);
    }

    protected void grantPermissionLocation() {
        grantPermissionThenExecute(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, R.string.dap_permission_location_message);
    }

    protected void grantPermissionCameraAndMicrophone() {
        // Phone state is included so a conference request covers all three permissions in one
        // prompt.
        grantPermissionThenExecute(new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_PHONE_STATE}, R.string.conference_permission_camera_audio_phone_message);
    }

    private void grantPermissionThenExecute(String [] permission, int messageId) {
        Log.d(TAG, "grantPermissionThenExecute() called with: permission = [" + Arrays.toString(permission) + "]");

        // If everything is already held, the subclass is told at once with no prompt. Otherwise
        // the library may show the rationale text from messageId before the system dialog.
        if (EasyPermissions.hasPermissions(this, permission)) {
            afterPermissionGranted();
        } else {
            //Request permissions
            EasyPermissions.requestPermissions(this, getString(messageId), REQUEST_CODE_PERMISSION, permission);
        }
    }

    @AfterPermissionGranted(REQUEST_CODE_PERMISSION)
    private void afterPermissionGranted() { //gets called with permission granted
        permissionGranted();
    }
}

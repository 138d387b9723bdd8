// Stand-in for the fm.icelink conference library (no registry serves it): the camera source with
// its local preview view. It cycles through the device's cameras; no frames are captured.
package fm.icelink.android;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.view.View;

public class CameraSource {

    private final Context context;
    private final int width;
    private final int height;
    private final View view;
    private int cameraIndex;
    private boolean started;
    private boolean muted;

    public CameraSource(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.view = new View(context);
    }

    public View getView() {
        return view;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        view.setVisibility(muted ? View.INVISIBLE : View.VISIBLE);
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * Switches to the next camera of the device; with one camera or none it stays.
     */
    public void useNextDevice() {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            int count = cameraManager != null ? cameraManager.getCameraIdList().length : 0;
            if (count > 1) {
                cameraIndex = (cameraIndex + 1) % count;
            }
        } catch (CameraAccessException e) {
            // stays on the current camera
        }
    }
}

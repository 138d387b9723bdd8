package com.galvemex.remotecontrol;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Service for receiving and manipulating the full preset list and its contents.
 * Preset ID space consists of positive presets IDs only, like IDs of factory presets,
 * while negative IDs like -1 for active levels are reserved for internal tasks.
 */
public interface PresetKitService {
    /**
     * Register behaviour observer.
     *
     * @param remoteObserver Reference of behaviour observer which shall be notified about behaviour changes.
     */
    void registerObserverAsync(PresetKitObserver remoteObserver);

    /**
     * Unregister behaviour observer.
     *
     * @param remoteObserver Reference of behaviour observer which has been registered earlier using RegisterObserver.
     */
    void unregisterObserverAsync(PresetKitObserver remoteObserver);


    /**
     * Requests the complete available preset list.
     *
     */
    void getPresetListAsync();

    /**
     * Requests the active preset.
     *
     */
    void getActivePresetAsync();

    /**
     * Requests the preset for the specified ID.
     *
     * @param behaviorId Unique ID of the requested behavior.
     */
    void getPresetAsync(int behaviorId);

    /**
     * Freeze preset list updates.
     * PresetListChanged updates are postponed until list updates resume.
     */
    void enterCustomPresetChange();

    /** Resume preset list updates and notification to registered observers. */
    void cancelCustomPresetChange();

    /**
     * Create a new custom preset by reusing the configuration of an existing one.
     *
     * @param presetTemplateId            Preset ID of an existing preset, to be used as template.
     * @param newPresetDisplayName        Display name for the new custom preset.
     * @param automaticallyActivateAsNew If true the new preset is activated.
     */
    void addCustomPresetBasedOnActivePresetAsync(int presetTemplateId, String newPresetDisplayName,
            boolean automaticallyActivateAsNew);

    /**
     * Updates the given custom preset from the active levels.
     *
     * @param presetId    Id of the custom preset to be updated. If it does not match the active preset, it gets activated before doing the update
     * @param displayName Display name for the custom preset.
     */
    void updateActiveCustomPresetFromActiveLevelsAsync(int presetId, String displayName);



    /**
     * Edits a preset display name.
     *
     * @param presetId       ID of the preset which display name should be renamed.
     * @param newDisplayName New display name of the preset.
     */
    void renamePresetAsync(int presetId, String newDisplayName);

    /**
     * Deletes a preset from the device.
     *
     * @param presetId ID of the preset which should be deleted.
     */
    void removePresetAsync(int presetId);

    /**
     * Activate stored program preset.
     *
     * @param behaviorId Identifier of preset which shall be activated.
     * @param wasAutoSwitchTriggered Flag being true in case of auto switch triggered preset activation
     */
    void activatePresetAsync(int behaviorId, boolean wasAutoSwitchTriggered);


    /**
     * Provides program types and levels which are associated with main automatic program.
     *
     * @param result Callback receiving the result.
     */
    void getMainAutomatProgramTypesAsync(GetMainAutomatPresetTypesCallback result);

    /**
     * Forwards every call to a native object through the handle nativeRef, which stays fixed for
     * the life of the proxy.
     */
    final class CppProxy implements PresetKitService {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Being private, this can only be called from inside this class or from native code.
         */
        private CppProxy(long nativeRef) {
            // A zero handle is rejected here, so no native method is ever passed a zero nativeRef.
            if (nativeRef == 0)
                throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        /**
         * getAndSet makes the release happen once. Of an explicit call and the finalizer, or two
         * racing threads, only the first reaches nativeDestroy. The other methods forward
         * nativeRef without checking destroyed, so the proxy must not be used after this call.
         */
        public void _djinni_private_destroy() {
            boolean _djinni_destroyed = this.destroyed.getAndSet(true);
            if (!_djinni_destroyed)
                nativeDestroy(this.nativeRef);
        }

        /**
         * Releases the native object if it was never destroyed explicitly. It runs before
         * super.finalize, and the flag turns a second release into a no-op.
         */
        @Override
        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void registerObserverAsync(PresetKitObserver remoteObserver) {
            // The same observer instance must later be passed to unregisterObserverAsync to stop
            // its notifications.
            native_registerObserverAsync(this.nativeRef, remoteObserver);
        }

        private native void native_registerObserverAsync(long _nativeRef, PresetKitObserver remoteObserver);

        @Override
        public void unregisterObserverAsync(PresetKitObserver remoteObserver) {
            native_unregisterObserverAsync(this.nativeRef, remoteObserver);
        }

        private native void native_unregisterObserverAsync(long _nativeRef, PresetKitObserver remoteObserver);

        @Override
        public void getPresetListAsync() {
            native_getPresetListAsync(this.nativeRef);
        }

        private native void native_getPresetListAsync(long _nativeRef);

        @Override
        public void getActivePresetAsync() {
            native_getActivePresetAsync(this.nativeRef);
        }

        private native void native_getActivePresetAsync(long _nativeRef);

        @Override
        public void getPresetAsync(int behaviorId) {
            native_getPresetAsync(this.nativeRef, behaviorId);
        }

        private native void native_getPresetAsync(long _nativeRef, int behaviorId);

        @Override
        public void enterCustomPresetChange() {
            // Holds back presetListChanged notifications until cancelCustomPresetChange is called,
            // so every call here needs a matching cancel.
            native_enterCustomPresetChange(this.nativeRef);
        }

        private native void native_enterCustomPresetChange(long _nativeRef);

        @Override
        public void cancelCustomPresetChange() {
            native_cancelCustomPresetChange(this.nativeRef);
        }

        private native void native_cancelCustomPresetChange(long _nativeRef);

        @Override
        public void addCustomPresetBasedOnActivePresetAsync(int presetTemplateId, String newPresetDisplayName, boolean automaticallyActivateAsNew) {
            // Creates a custom preset from the template id. If the flag is true, the new preset is
            // also activated.
            native_addCustomPresetBasedOnActivePresetAsync(this.nativeRef, presetTemplateId, newPresetDisplayName, automaticallyActivateAsNew);
        }

        private native void native_addCustomPresetBasedOnActivePresetAsync(long _nativeRef, int presetTemplateId, String newPresetDisplayName, boolean automaticallyActivateAsNew);

        @Override
        public void updateActiveCustomPresetFromActiveLevelsAsync(int presetId, String displayName) {
            // If presetId is not the active preset, it is activated before the update, so this
            // call can also change the active preset.
            native_updateActiveCustomPresetFromActiveLevelsAsync(this.nativeRef, presetId, displayName);
        }

        private native void native_updateActiveCustomPresetFromActiveLevelsAsync(long _nativeRef, int presetId, String displayName);

        @Override
        public void renamePresetAsync(int presetId, String newDisplayName) {
            native_renamePresetAsync(this.nativeRef, presetId, newDisplayName);
        }

        private native void native_renamePresetAsync(long _nativeRef, int presetId, String newDisplayName);

        @Override
        public void removePresetAsync(int presetId) {
            native_removePresetAsync(this.nativeRef, presetId);
        }

        private native void native_removePresetAsync(long _nativeRef, int presetId);

        @Override
        public void activatePresetAsync(int behaviorId, boolean wasAutoSwitchTriggered) {
            // wasAutoSwitchTriggered tells apart user-driven activations from ones triggered by
            // auto switching.
            native_activatePresetAsync(this.nativeRef, behaviorId, wasAutoSwitchTriggered);
        }

        private native void native_activatePresetAsync(long _nativeRef, int behaviorId, boolean wasAutoSwitchTriggered);

        @Override
        public void getMainAutomatProgramTypesAsync(GetMainAutomatPresetTypesCallback result) {
            // The result arrives through the given callback, not as a return value.
            native_getMainAutomatProgramTypesAsync(this.nativeRef, result);
        }

        private native void native_getMainAutomatProgramTypesAsync(long _nativeRef, GetMainAutomatPresetTypesCallback result);
    }
}

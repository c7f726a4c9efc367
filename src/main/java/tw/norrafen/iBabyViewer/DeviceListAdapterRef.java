package tw.norrafen.iBabyViewer;

// Keeps a reference to the device list adapter it was created for
class DeviceListAdapterRef {
    /**
     * Set once in the constructor and never reassigned.
     */
    final VideoActivity.DeviceListAdapter adapter;

    DeviceListAdapterRef(VideoActivity.DeviceListAdapter adapter) {
        this.adapter = adapter;
    }
}

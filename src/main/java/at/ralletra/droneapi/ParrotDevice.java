/*
 * Finds nearby devices through the SDK discovery service and builds a device controller for one of
 * them, chosen by name. The constructor loads the SDK libraries and starts discovery at once: it
 * binds to ARDiscoveryService, which starts scanning once bound, and registers a local broadcast
 * receiver for list updates. Each update replaces the shared device list and posts the list of
 * names to the event listener through the given handler. Connect reads that same list, so it can
 * only succeed after at least one update has arrived.
 */
package at.ralletra.droneapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.parrot.arsdk.ARSDK;
import com.parrot.arsdk.arcontroller.ARDeviceController;
import com.parrot.arsdk.ardiscovery.ARDiscoveryDevice;
import com.parrot.arsdk.ardiscovery.ARDiscoveryDeviceService;
import com.parrot.arsdk.ardiscovery.ARDiscoveryService;
import com.parrot.arsdk.ardiscovery.receivers.ARDiscoveryServicesDevicesListUpdatedReceiver;
import com.parrot.arsdk.ardiscovery.receivers.ARDiscoveryServicesDevicesListUpdatedReceiverDelegate;

import java.util.ArrayList;
import java.util.List;

class ParrotDevice {
    private Context _applicationContext = null;
    private ParrotEventListener _eventListener;
    /**
     * Null until the first list update, which lets GetAvailableDevices and Connect tell "no scan
     * result yet" from an empty result.
     */
    private List<ARDiscoveryDeviceService> _deviceList = null;
    private ARDeviceController _deviceController = null;
    private ARDiscoveryServicesDevicesListUpdatedReceiver _receiver = null;
    private Handler _mainHandler = null;
    private ARDiscoveryService mArdiscoveryService;
    private ServiceConnection mArdiscoveryServiceConnection;

    public ParrotDevice(Context applicationContext, ParrotEventListener eventListener, Handler mainHandler) {
        _applicationContext = applicationContext;
        _mainHandler = mainHandler;
        _eventListener = eventListener;
        // The native SDK libraries must be loaded before any discovery or controller object is
        // created below.
        ARSDK.loadSDKLibs();
        StartDeviceDiscovery();
    }

    public void StartDeviceDiscovery() {
        initDiscoveryService();
        registerReceivers();
    }

    public void StopDeviceDiscovery() {
        closeServices();
        unregisterReceivers();
    }

    public List<String> GetAvailableDevices() {
        // Stays null when no update has arrived, so callers get null rather than an empty list in
        // that case; names keep the service's order and duplicates.
        List<String> serialList = null;
        if (_deviceList != null) {
            serialList = new ArrayList<String>();
            for (int i = 0; i < _deviceList.size(); i++) serialList.add(_deviceList.get(i).getName());
        }
        return serialList;
    }

    private void initDiscoveryService() {
        // create the service connection
        if (mArdiscoveryServiceConnection == null) {
            // The connection is built once and reused across restarts; closeServices clears it, so
            // the next start builds a fresh one.
            mArdiscoveryServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    mArdiscoveryService = ((ARDiscoveryService.LocalBinder) service).getService();
                    // Binding is asynchronous, so this callback, not initDiscoveryService, is
                    // where scanning actually begins on a first start.
                    startDiscovery();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Clearing the reference makes the next initDiscoveryService bind again
                    // instead of calling start on a dead service.
                    mArdiscoveryService = null;
                }
            };
        }

        if (mArdiscoveryService == null) {
            // if the discovery service doesn't exists, bind to it
            Intent i = new Intent(_applicationContext, ARDiscoveryService.class);
            // BIND_AUTO_CREATE creates the service if it is not running; discovery then starts
            // from onServiceConnected.
            _applicationContext.bindService(i, mArdiscoveryServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            // if the discovery service already exists, start discovery
            startDiscovery();
        }
    }

    private void startDiscovery() {
        if (mArdiscoveryService != null) {
            mArdiscoveryService.start();
        }
    }

    private void registerReceivers() {
        // Dropping any earlier receiver first keeps a single registration, so repeated
        // StartDeviceDiscovery calls do not deliver each update twice.
        if (_receiver != null)
            unregisterReceivers();
        _receiver = new ARDiscoveryServicesDevicesListUpdatedReceiver(mDiscoveryDelegate);
        LocalBroadcastManager localBroadcastMgr = LocalBroadcastManager.getInstance(_applicationContext);
        // The action string must match the notification the discovery service broadcasts, or
        // updates never reach the delegate.
        localBroadcastMgr.registerReceiver(_receiver, new IntentFilter("kARDiscoveryServiceNotificationServicesDevicesListUpdated"));
    }

    final private ARDiscoveryServicesDevicesListUpdatedReceiverDelegate mDiscoveryDelegate = new ARDiscoveryServicesDevicesListUpdatedReceiverDelegate() {
        @Override
        public void onServicesDevicesListUpdated() {
            if (mArdiscoveryService != null) {

                // Updates are ignored while the service is unbound, so the previous list is kept
                // until a bound service reports a new one.
                _deviceList = mArdiscoveryService.getDeviceServicesArray();

                // Posting through the handler runs the listener on the handler's thread, whatever
                // thread delivered the broadcast.
                _mainHandler.post(new Runnable() {
                    @Override
                    public
                    void run() {
                        // The names are read when the runnable runs, so a newer list stored in
                        // between is what the listener sees.
                        _eventListener.OnDevicesAvailable(GetAvailableDevices());
                    }
                });
            }
        }
    };

    private void unregisterReceivers() {
        LocalBroadcastManager localBroadcastMgr = LocalBroadcastManager.getInstance(_applicationContext);
        localBroadcastMgr.unregisterReceiver(_receiver);
    }

    private void closeServices() {
        if (mArdiscoveryService != null) {
            // Stop and unbind run off the calling thread. The service and its connection are
            // cleared at once, so a second stop finds nothing to close and a restart binds anew.
            final ARDiscoveryService discoveryService = mArdiscoveryService;
            final ServiceConnection serviceConnection = mArdiscoveryServiceConnection;
            mArdiscoveryService = null;
            mArdiscoveryServiceConnection = null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    discoveryService.stop();
                    _applicationContext.unbindService(serviceConnection);
                }
            }).start();
        } else if (mArdiscoveryServiceConnection != null) {
            // A bind that has not connected yet is cancelled, so discovery does not start later.
            _applicationContext.unbindService(mArdiscoveryServiceConnection);
            mArdiscoveryServiceConnection = null;
        }
    }

    private ARDiscoveryDevice createDiscoveryDevice(@NonNull
                                                    ARDiscoveryDeviceService service) throws Exception {
        return new ARDiscoveryDevice(_applicationContext, service);
    }

    public void Connect(String serial) throws Exception {
        if (_deviceList != null) {
            for (int i = 0; i < _deviceList.size(); i++) {
                // skip devices whose name does not match the requested serial
                if (!_deviceList.get(i).getName().equals(serial))
                    continue;
                ARDiscoveryDevice discoveryDevice = createDiscoveryDevice(_deviceList.get(i));
                if (discoveryDevice == null)
                    throw new Exception("The requested device is not available.");
                _deviceController = new ARDeviceController(discoveryDevice);
                // The discovery device is disposed once the controller has been built from it; it
                // is not kept afterwards.
                discoveryDevice.dispose();
                return;
            }
            // An empty list falls through and returns without error, leaving any earlier
            // controller in place.
            if (!_deviceList.isEmpty())
                throw new Exception("The requested device is not available.");
        } else throw new Exception("No device available.");
    }

    public ARDeviceController GetDeviceController() throws Exception {
        // Only a successful Connect sets the controller, so this throws until one has.
        if (_deviceController == null) throw new Exception("Connect to a device first.");
        return _deviceController;
    }


}

package at.ralletra.droneapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.SurfaceTexture;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;

import com.parrot.arsdk.arcontroller.StandInDrone;
import com.parrot.arsdk.ardiscovery.ARDiscoveryService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;

import java.nio.ByteBuffer;

/**
 * The host's part that Robolectric leaves out, for the example and the tests: it binds the
 * stand-in discovery service, runs the main looper, creates a video view's surface and watches
 * the H.264 decoder that the view sets up.
 */
class DroneHost {
    final Application application = RuntimeEnvironment.getApplication();
    final ARDiscoveryService discoveryService = Robolectric.setupService(ARDiscoveryService.class);
    /**
     * Set when a ParrotVideoView configures the shadow decoder; null until then.
     */
    MediaFormat decoderFormat;
    Surface decoderSurface;
    /**
     * Incremented once for every input buffer the shadow decoder processes.
     */
    int decodedFrames;

    DroneHost() {
        // These lists are static, so clearing them keeps one test's drones and scanners out of the
        // next.
        StandInDrone.IN_RANGE.clear();
        StandInDrone.SCANNERS.clear();
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, ARDiscoveryService.class), discoveryService.onBind(null));
        // As on Android, unbinding does not call onServiceDisconnected.
        shadowOf(application).setUnbindServiceCallsOnServiceDisconnected(false);
        // Drops decoders registered by an earlier test before this host's counting decoder is
        // added; 1024 is the size of each input and output buffer.
        ShadowMediaCodec.clearCodecs();
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1024, 1024, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                decodedFrames++;
                // Copies the input through unchanged; only the count is ever checked, never the
                // output.
                out.put(in);
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                decoderFormat = format;
                decoderSurface = surface;
            }
        }));
    }

    /** Creates the view's surface, as the window system does when the view is shown. */
    Surface showOnScreen(ParrotVideoView view) {
        // A SurfaceTexture gives a real Surface object, which tests can compare with the one the
        // decoder was configured with.
        Surface surface = new Surface(new SurfaceTexture(false));
        view.surfaceCreated(new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        });
        return surface;
    }

    void runMainLooper() {
        // idle runs every task posted to the main looper, including tasks those tasks post, such
        // as each following step of ARDeviceController.report.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

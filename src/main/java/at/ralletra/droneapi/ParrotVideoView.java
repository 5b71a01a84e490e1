/*
 * Keeps the view's current Surface through the SurfaceHolder callbacks and builds a MediaCodec on
 * it when the stream's codec arrives. After that, every frame is pushed through the codec and all
 * output is rendered. All entry points synchronize on the view, so the stream thread and the UI
 * thread never use _decoder at the same time. The decoder is bound to whatever surface was held
 * when configureDecoder ran. A surface created later is only used after the next configureDecoder,
 * and surfaceDestroyed drops the decoder together with the surface.
 */
package at.ralletra.droneapi;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.parrot.arsdk.arcontroller.ARControllerCodec;
import com.parrot.arsdk.arcontroller.ARFrame;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Shows the drone's H.264 video: a MediaCodec decoder renders each frame on this view's surface.
 * ParrotDrone's stream listener calls configureDecoder when the stream starts and displayFrame for
 * each frame, off the UI thread.
 */
public class ParrotVideoView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String VIDEO_MIME_TYPE = "video/avc";
    /* The decoder takes the real size from the stream's SPS. */
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 368;
    /**
     * How long displayFrame waits, 10 ms, for a free input buffer; if none frees up in time, that
     * frame is skipped.
     */
    private static final long INPUT_TIMEOUT_US = 10000;

    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed, so it is null while the view has no
     * surface.
     */
    private Surface _surface = null;

    /**
     * Null until configureDecoder succeeds and again after releaseDecoder; displayFrame drops
     * every frame while it is null.
     */
    private MediaCodec _decoder = null;

    public ParrotVideoView(Context context) {
        this(context, null);
    }

    public ParrotVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering the callback is what lets surfaceCreated and surfaceDestroyed keep _surface
        // current.
        getHolder().addCallback(this);
    }

    /**
     * Sets up the decoder on this view's surface from the stream's SPS and PPS. Other codecs are
     * not shown.
     */
    public synchronized void configureDecoder(ARControllerCodec codec) {
        // A codec of another MIME type leaves any running decoder as it is.
        if (!VIDEO_MIME_TYPE.equals(codec.getMimeType()))
            return;

        // A second configureDecoder, for example when the stream is started again, replaces the
        // old decoder instead of leaving it running.
        releaseDecoder();
        MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME_TYPE, VIDEO_WIDTH, VIDEO_HEIGHT);
        // csd-0 and csd-1 are MediaCodec's keys for the H.264 SPS and PPS, so the decoder has both
        // before the first frame.
        format.setByteBuffer("csd-0", ByteBuffer.wrap(codec.getSps()));
        format.setByteBuffer("csd-1", ByteBuffer.wrap(codec.getPps()));
        try {
            _decoder = MediaCodec.createDecoderByType(VIDEO_MIME_TYPE);
        } catch (IOException e) {
            Log.e("ParrotVideoView", "No H.264 decoder.", e);
            // _decoder is still null here because releaseDecoder cleared it, so later frames are
            // dropped.
            return;
        }
        // Output goes to the surface held right now; a surface that appears later is not used by
        // this decoder.
        _decoder.configure(format, _surface, null, 0);
        _decoder.start();
    }

    /**
     * Decodes one frame and renders what the decoder gives out. Frames before configureDecoder are
     * dropped.
     */
    public synchronized void displayFrame(ARFrame frame) {
        if (_decoder == null)
            return;

        byte[] data = frame.getByteData();
        int inputIndex = _decoder.dequeueInputBuffer(INPUT_TIMEOUT_US);
        // A negative index means no input buffer freed within the timeout, and the frame is lost.
        if (inputIndex >= 0) {
            ByteBuffer input = _decoder.getInputBuffer(inputIndex);
            // clear resets position and limit, so put writes from index 0; a frame larger than the
            // buffer makes put throw BufferOverflowException.
            input.clear();
            input.put(data);
            // The presentation time is always 0, and each output buffer is rendered as soon as it
            // is dequeued below.
            _decoder.queueInputBuffer(inputIndex, 0, data.length, 0, 0);
        }

        // Negative answers other than "try again" tell of a format or buffer change; go on.
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int outputIndex;
        // A timeout of 0 polls without blocking: the loop drains every buffer that is ready and
        // ends at the first INFO_TRY_AGAIN_LATER.
        while ((outputIndex = _decoder.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (outputIndex >= 0)
                _decoder.releaseOutputBuffer(outputIndex, true);
        }
    }

    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        _surface = holder.getSurface();
    }

    /**
     * Size changes are not acted on; the decoder keeps the surface it was configured with.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        // The decoder renders to the surface that is going away, so it is released first; frames
        // are then ignored until configureDecoder runs again.
        releaseDecoder();
        _surface = null;
    }

    /**
     * Only called from synchronized methods, so it always runs under the view's lock.
     */
    private void releaseDecoder() {
        if (_decoder != null) {
            _decoder.stop();
            _decoder.release();
            _decoder = null;
        }
    }
}

/*
 * Stand-in for the JNI binding to WebRTC's fixed-point noise suppressor (NSX), a native library
 * that the JVM cannot load. It does the same job in plain Java, more simply: it follows the noise
 * floor of the 10 ms frames and turns down each frame by how little it rises above that floor; the
 * policy (0 to 3) sets how hard.
 */
package vip.inode.demo.webrtc;

import java.util.HashMap;
import java.util.Map;

public class NoiseSuppressorUtils {

    private static final class State {
        int sampleRate;
        int policy = 0;
        double noise = -1;
    }

    private final Map<Long, State> states = new HashMap<>();
    private long nextId = 1;

    public synchronized long nsxCreate() {
        long id = nextId++;
        states.put(id, new State());
        return id;
    }

    public synchronized int nsxInit(long nsxId, int sampleRate) {
        State state = states.get(nsxId);
        if (state == null || (sampleRate != 8000 && sampleRate != 16000 && sampleRate != 32000 && sampleRate != 48000)) {
            return -1;
        }
        state.sampleRate = sampleRate;
        return 0;
    }

    public synchronized int nsxSetPolicy(long nsxId, int mode) {
        State state = states.get(nsxId);
        if (state == null || mode < 0 || mode > 3) {
            return -1;
        }
        state.policy = mode;
        return 0;
    }

    /**
     * Suppresses noise in one frame of audioFrame into outFrame; returns 0, or -1 for an unknown
     * or uninitialised id.
     */
    public synchronized int nsxProcess(long nsxId, short[] audioFrame, int numBands, short[] outFrame) {
        State state = states.get(nsxId);
        if (state == null || state.sampleRate == 0) {
            return -1;
        }
        double sum = 0;
        for (short s : audioFrame) {
            sum += s * s;
        }
        double rms = Math.sqrt(sum / Math.max(1, audioFrame.length));
        // The floor falls at once to a quieter frame and rises slowly otherwise.
        state.noise = state.noise < 0 || rms < state.noise ? rms : state.noise * 1.01 + 0.1;
        double strength = 1.5 + state.policy;
        double gain = rms <= 0 ? 0 : Math.max(0.1, Math.min(1, (rms - strength * state.noise) / rms + 0.1));
        for (int i = 0; i < audioFrame.length && i < outFrame.length; i++) {
            outFrame[i] = (short) Math.round(audioFrame[i] * gain);
        }
        return 0;
    }

    public synchronized int nsxFree(long nsxId) {
        return states.remove(nsxId) == null ? -1 : 0;
    }
}

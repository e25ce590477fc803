// Stand-in for the sound device, served to Java Sound as a MixerProvider: the microphone reads raw
// 16 kHz mono 16-bit signed big-endian PCM from the file named by -Dmic at real time (no -Dmic, no
// microphone), and the speaker appends what it plays to the file named by -Dspeaker.
package host;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class SoundDevice extends MixerProvider {
    static final AudioFormat FORMAT = new AudioFormat(16000, 16, 1, true, true);
    static final Mixer.Info INFO = new Mixer.Info("Stand-in sound device", "host", "mic and speaker files", "1") {};
    static final Mixer MIXER = new DeviceMixer();

    @Override
    public Mixer.Info[] getMixerInfo() { return new Mixer.Info[] {INFO}; }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info != null && info != INFO) throw new IllegalArgumentException("Not this device: " + info);
        return MIXER;
    }

    /** Line methods that Java Sound and the mod never need. */
    abstract static class NoOpLine implements Line {
        public void open() {}
        public void close() {}
        /**
         * Reports open before open() and after close(), unlike Java Sound lines, which are open
         * only in between.
         */
        public boolean isOpen() { return true; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type control) { return false; }
        public Control getControl(Control.Type control) { throw new IllegalArgumentException("No controls"); }
        public void addLineListener(LineListener listener) {}
        public void removeLineListener(LineListener listener) {}
    }

    static class DeviceMixer extends NoOpLine implements Mixer {
        private static DataLine.Info info(Class<?> lineClass) { return new DataLine.Info(lineClass, FORMAT); }

        public Mixer.Info getMixerInfo() { return INFO; }
        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        public Line.Info[] getSourceLineInfo() { return new Line.Info[] {info(SourceDataLine.class)}; }
        public Line.Info[] getTargetLineInfo() {
            return System.getProperty("mic") == null ? new Line.Info[0] : new Line.Info[] {info(TargetDataLine.class)};
        }
        public Line.Info[] getSourceLineInfo(Line.Info info) { return matching(getSourceLineInfo(), info); }
        public Line.Info[] getTargetLineInfo(Line.Info info) { return matching(getTargetLineInfo(), info); }
        private static Line.Info[] matching(Line.Info[] offered, Line.Info requested) {
            return Arrays.stream(offered).filter(requested::matches).toArray(Line.Info[]::new);
        }
        public boolean isLineSupported(Line.Info info) {
            return getSourceLineInfo(info).length + getTargetLineInfo(info).length > 0;
        }
        public Line getLine(Line.Info info) {
            if (!isLineSupported(info)) throw new IllegalArgumentException("Not supported: " + info);
            return new DeviceLine((DataLine.Info) info);
        }
        public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
        /**
         * Always empty, even while lines from this mixer are open, unlike a Java Sound Mixer,
         * which lists its open source lines.
         */
        public Line[] getSourceLines() { return new Line[0]; }
        public Line[] getTargetLines() { return new Line[0]; }
        public void synchronize(Line[] lines, boolean maintainSync) {}
        public void unsynchronize(Line[] lines) {}
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
    }

    /** A microphone (read) or a speaker (write), as asked for. */
    static class DeviceLine extends NoOpLine implements TargetDataLine, SourceDataLine {
        private final DataLine.Info info;
        private InputStream mic;
        private OutputStream speaker;
        private long startNanos, delivered;

        DeviceLine(DataLine.Info info) { this.info = info; }

        public Line.Info getLineInfo() { return info; }

        public void open(AudioFormat format, int bufferSize) { open(format); }

        public void open(AudioFormat format) {
            try {
                if (TargetDataLine.class.isAssignableFrom(info.getLineClass())) {
                    mic = new FileInputStream(System.getProperty("mic"));
                } else if (System.getProperty("speaker") != null) {
                    speaker = new FileOutputStream(System.getProperty("speaker"), true);
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }

        public void start() { startNanos = System.nanoTime(); }

        /** Waits until the bytes are due at 32,000 a second, then gives the file's, or silence past its end. */
        public int read(byte[] b, int off, int len) {
            len -= len % 2;
            long due = (System.nanoTime() - startNanos) * 32 / 1_000_000;
            try {
                if (delivered + len > due) Thread.sleep((delivered + len - due) / 32 + 1);
                int n = mic.readNBytes(b, off, len);
                Arrays.fill(b, off + n, off + len, (byte) 0);
            } catch (Exception e) {
                Arrays.fill(b, off, off + len, (byte) 0);
            }
            delivered += len;
            return len;
        }

        /**
         * Returns len at once, even with no speaker file or a failed write, whereas a Java Sound
         * SourceDataLine blocks until the bytes are written.
         */
        public int write(byte[] b, int off, int len) {
            try {
                if (speaker != null) speaker.write(b, off, len);
            } catch (java.io.IOException ignored) {}
            return len;
        }

        public void close() {
            try {
                if (mic != null) mic.close();
                if (speaker != null) speaker.close();
            } catch (java.io.IOException ignored) {}
        }

        public void stop() {}
        public void drain() {}
        public void flush() {}
        public boolean isRunning() { return true; }
        public boolean isActive() { return true; }
        public AudioFormat getFormat() { return FORMAT; }
        public int getBufferSize() { return 512; }
        /**
         * A fixed 512, where a Java Sound line reports how many bytes its buffer can take or holds
         * at that moment.
         */
        public int available() { return 512; }
        public int getFramePosition() { return (int) (delivered / 2); }
        public long getLongFramePosition() { return delivered / 2; }
        public long getMicrosecondPosition() { return delivered * 1_000_000 / 32000; }
        public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
    }
}

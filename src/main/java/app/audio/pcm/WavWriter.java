/*
 * Wraps a raw 16-bit PCM file in a WAV container. pcmToWav takes the input file's size, has
 * writeWavHeader write a 44-byte RIFF header from that size and the given format, and then copies
 * the PCM bytes after the header in chunks.
 */
package app.audio.pcm;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class WavWriter {
    /**
     * channels is written as the header's channel count, and channelMask only sizes the copy
     * buffer.
     */
    public static void pcmToWav(int sampleRate, int channelMask, int channels, String path, String outputPath) throws IOException, InterruptedException {

        // The copy buffer is sized by AudioRecord.getMinBufferSize. A negative error code from
        // that call makes the array allocation below throw.
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
        int bitsPerSample = 16;
        // For example, 44100 Hz with channels 2 gives 44100 * 16 * 2 / 8 = 176400 bytes per
        // second.
        long byteRate = sampleRate * bitsPerSample * channels / 8;

        byte[] data = new byte[minBufferSize];

        try (
                FileInputStream fis = new FileInputStream(path);
                FileOutputStream fos = new FileOutputStream(outputPath);
        ) {

            // dataSize is the whole input file. The 36 added to it counts the header bytes after
            // the RIFF size field: 4 for "WAVE", 24 for the fmt chunk and 8 for the data chunk
            // header. For example, 176,400 data bytes give a chunk size of 176,436.
            long dataSize = fis.getChannel().size();
            long chunkSize = dataSize + 36;

            writeWavHeader(fos, dataSize, chunkSize, sampleRate, channels, byteRate);

            int read;
            // Interruption is checked between chunks, and an interrupted copy leaves a partial
            // output file.
            while ((read = fis.read(data)) != -1) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }
                fos.write(data, 0, read);
            }
        }
    }

    /**
     * Multi-byte fields are stored little-endian, low byte first, and only the low 32 bits of each
     * size are kept. The channel count takes a single byte, and block align is channels times 2,
     * so 2 channels give 4.
     */
    private static void writeWavHeader(
            FileOutputStream fos,
            long dataSize,
            long chunkSize,
            long sampleRate,
            int channels,
            long byteRate
    ) throws IOException {
        byte[] header = {
                'R', 'I', 'F', 'F',
                (byte) (chunkSize & 0xff),
                (byte) ((chunkSize >> 8) & 0xff),
                (byte) ((chunkSize >> 16) & 0xff),
                (byte) ((chunkSize >> 24) & 0xff),
                // "WAVE"
                'W', 'A', 'V', 'E',
                // "fmt " chunk
                'f', 'm', 't', ' ',
                // Size of "fmt " chunk
                16, 0, 0, 0,
                // Audio format (1 = PCM)
                1, 0,
                // Number of channels
                (byte) channels, 0,
                // Sample rate
                (byte) (sampleRate & 0xff),
                (byte) ((sampleRate >> 8) & 0xff),
                (byte) ((sampleRate >> 16) & 0xff),
                (byte) ((sampleRate >> 24) & 0xff),
                // Byte rate
                (byte) (byteRate & 0xff),
                (byte) ((byteRate >> 8) & 0xff),
                (byte) ((byteRate >> 16) & 0xff),
                (byte) ((byteRate >> 24) & 0xff),
                // Block align (Number of bytes per sample frame)
                (byte) (channels * 16 / 8), 0,
                // Bits per sample
                16, 0,
                // "data" chunk
                'd', 'a', 't', 'a',
                // Data size
                (byte) (dataSize & 0xff),
                (byte) ((dataSize >> 8) & 0xff),
                (byte) ((dataSize >> 16) & 0xff),
                (byte) ((dataSize >> 24) & 0xff),
        };

        fos.write(header, 0, header.length);
    }

}

/*
 * Chooses and creates Android MediaCodec encoders and decoders, picks an audio or video track from
 * a MediaExtractor, and reads or applies codec capabilities. createDecoder and createEncoder first
 * try a codec by name: on Lollipop and later the name comes from the shared REGULAR_CODECS list,
 * and on older versions from getDecoderName or getEncoderName. Those getters scan the static codec
 * table and cache each name they find per MIME type. If no named codec gets created, both methods
 * fall back to creating one by type. The table scans skip secure codecs and use a name starting
 * with "OMX.google" only when no other codec matches.
 */
package app.audio.pcm;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import app.photo.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CodecUtils {

    public static final String TAG = "CodecUtils";
    /**
     * Assigned only in the static block on API 21 and later, so it stays null on older versions;
     * every use sits behind the same version check.
     */
    private static MediaCodecList codecList;
    /**
     * Keyed by the exact MIME string passed in, and holding only names that were found, so a MIME
     * type with no match is scanned again on each call. Both maps are read and written only inside
     * the synchronized getters.
     */
    private final static Map<String,String> encoderNames = new HashMap<>();
    private final static Map<String,String> decoderNames = new HashMap<>();


    /**
     * Returns the upper end of the codec's video bitrate range for mime. Any exception gives -1,
     * including a null video capabilities object for an audio type.
     */
    public static int getMaxBitrate(MediaCodec codec, String mime) {
        try {
            return codec.getCodecInfo().getCapabilitiesForType(mime).getVideoCapabilities().getBitrateRange().getUpper();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }


    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        }
    }

    /**
     * Decoder lookup failures are swallowed and appended to log, and only the by-type
     * fallback can throw IOException. Returns null when no name is found and mime is null.
     */
    public static MediaCodec createDecoder(MediaFormat inputFormat, String mime,StringBuilder log) throws IOException {
        MediaCodec codec = null;
        try {
            String decoderName;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // This branch uses only the format, so mime matters here only for the by-type
                // fallback below.
                decoderName = codecList.findDecoderForFormat(inputFormat);
            } else
                decoderName = getDecoderName(mime);

            if (decoderName != null) {
                codec = MediaCodec.createByCodecName(decoderName);
                if (log != null) {
                    log.append(" decoderByName:");
                    log.append(decoderName);
                }
                Logger.log(TAG, "decoderByName:" + decoderName);
            }
        } catch (Exception e) {
            // The exception leaves codec null, so a failed name lookup or a failed
            // createByCodecName still reaches the by-type fallback.
            e.printStackTrace();
            if (log != null) {
                log.append(e.getMessage());
            }
        }

        // With no named codec and a null mime there is no fallback, and null is returned.
        if (codec == null && mime != null) {
            codec = MediaCodec.createDecoderByType(mime);
            if (log != null) {
                log.append(" decoderByType:");
                log.append(codec.getName());
            }
            Logger.log(TAG, "decoderByType:" + codec.getName());
        }

        return codec;
    }

    /**
     * Same order as createDecoder: name lookup first, then by type. Failures are appended to
     * log, so it may hold an error message followed by the by-type name.
     */
    public static MediaCodec createEncoder(MediaFormat mediaFormat, String mime, StringBuilder log) throws IOException {
        MediaCodec codec = null;
        try {
            // On Lollipop the frame rate must be cleared for the lookup, then restored
            Integer frameRate = null;
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                if (mediaFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    frameRate = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                }
                // Only on API 21 exactly, because the check is == rather than >=, unlike the
                // lookup below.
                mediaFormat.setString(MediaFormat.KEY_FRAME_RATE, null);
            }
            String encoderName;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                encoderName = codecList.findEncoderForFormat(mediaFormat);
            } else
                encoderName = getEncoderName(mime);

            // Putting the saved value back leaves the caller's format with the frame rate it had
            // before the lookup.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP && frameRate != null) {
                mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            }
            if (encoderName != null) {
                codec = MediaCodec.createByCodecName(encoderName);
                if (log != null) {
                    log.append(" encoderByName:");
                    log.append(encoderName);
                }
                Logger.log(TAG, "encoderByName:" + encoderName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (log != null) {
                log.append(e.getMessage());
            }
        }

        // This fallback, unlike the decoder's, does not check mime for null first.
        if (codec == null) {
            codec = MediaCodec.createEncoderByType(mime);
            if (log != null) {
                log.append(" encoderByType:");
                log.append(codec.getName());
            }
            Logger.log(TAG, "encoderByType:" + codec.getName());
        }
        return codec;
    }

    /**
     * Returns the index of the first track whose MIME starts with "audio/" (audio true) or
     * "video/" (audio false). Other tracks are skipped, and -1 means no match. For example, tracks
     * [video/avc, audio/mp4a-latm] with audio true give 1.
     */
    public static int selectTrack(MediaExtractor extractor, boolean audio) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (audio) {
                if (mime.startsWith("audio/")) {
                    return i;
                }
            } else {
                if (mime.startsWith("video/")) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Walks the whole codec table and keeps the last matching non-google name, plus the last
     * matching "OMX.google" name as a fallback. For example, [OMX.google.aac.encoder,
     * OMX.x.aac.encoder] yields OMX.x.aac.encoder, while [OMX.google.aac.encoder] alone yields
     * that name. The MIME comparison ignores case, but the prefix check does not.
     */
    private static String findEncoderName(String mimeType) {
        String codecName = null;
        String defaultCodecName = null;
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            String currentName = codecInfo.getName();
            if (isSelectableEncoder(codecInfo, currentName)) {
                for (String supportedType : codecInfo.getSupportedTypes()) {
                    if (supportedType.equalsIgnoreCase(mimeType)) {
                        Logger.log(TAG, "\t\t codecName:" + currentName);
                        Logger.log(TAG, "\t\t supportedType:" + supportedType);
                        if (currentName.startsWith("OMX.google")) defaultCodecName = currentName;
                        else codecName = currentName;
                    }
                }
            }
        }
        // A name is cached only when one was found, so a later call with the same MIME can be
        // answered from the map.
        if (codecName == null) codecName = defaultCodecName;
        if (codecName != null) {
            Logger.log(TAG, "codecName:" + codecName);
            encoderNames.put(mimeType, codecName);
        }
        return codecName;
    }


    /**
     * Excludes decoders and any codec whose name ends in ".secure".
     */
    private static boolean isSelectableEncoder(MediaCodecInfo codecInfo, String name) {
        boolean selectable = true;
        if (!codecInfo.isEncoder() || name.endsWith(".secure")) {
            selectable = false;
        }
        return selectable;
    }


    /**
     * Same scan, preference order and caching as findEncoderName, but it filters with
     * isSelectableDecoder and writes to decoderNames.
     */
    private static String findDecoderName(String mimeType) {
        String codecName = null;
        String defaultCodecName = null;
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            String currentName = codecInfo.getName();
            if (isSelectableDecoder(codecInfo, currentName)) {
                for (String supportedType : codecInfo.getSupportedTypes()) {
                    if (supportedType.equalsIgnoreCase(mimeType)) {
                        Logger.log(TAG, "\t\t codecName:" + currentName);
                        Logger.log(TAG, "\t\t supportedType:" + supportedType);
                        if (currentName.startsWith("OMX.google")) defaultCodecName = currentName;
                        else codecName = currentName;
                    }
                }
            }
        }
        if (codecName == null) codecName = defaultCodecName;
        if (codecName != null) {
            Logger.log(TAG, "codecName:" + codecName);
            decoderNames.put(mimeType, codecName);
        }
        return codecName;
    }

    private static boolean isSelectableDecoder(MediaCodecInfo codecInfo, String name) {
        boolean selectable = true;
        if (codecInfo.isEncoder() || name.endsWith(".secure")) {
            selectable = false;
        } else if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && "CIPAACDecoder".equals(name)) || "CIPMP3Decoder".equals(name) || "CIPVorbisDecoder".equals(name) || "AACDecoder".equals(name) || "MP3Decoder".equals(name)) {
            selectable = false;
        } else if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) && Build.DEVICE != null && (Build.DEVICE.startsWith("d2") || Build.DEVICE.startsWith("serrano")) && "samsung".equals(Build.MANUFACTURER) && name.equals("OMX.SEC.vp8.dec")) {
            selectable = false;
        }
        return selectable;
    }

    /**
     * Synchronized on the class, so the cache check, the table scan and the map write happen as
     * one step. It shares that lock with getDecoderName.
     */
    private synchronized static String getEncoderName(String mime) {
        Logger.log(TAG, "getEncoderCodecName() mimeType:" + mime);
        String encoderName = null;
        // A null mime returns null without a scan, which sends createEncoder straight to its
        // by-type path.
        if (mime != null) {
            if (encoderNames.containsKey(mime)) {
                encoderName = encoderNames.get(mime);
                Logger.log(TAG, "\t\t codecName:" + encoderName);
            } else {
                encoderName = findEncoderName(mime);
            }
        }
        return encoderName;
    }

    private synchronized static String getDecoderName(String mime) {
        Logger.log(TAG, "getDecoderCodecName() mimeType:" + mime);
        String decoderName = null;
        if (mime != null) {
            if (decoderNames.containsKey(mime)) {
                decoderName = decoderNames.get(mime);
                Logger.log(TAG, "\t\t codecName:" + decoderName);
            } else {

                decoderName = findDecoderName(mime);
            }
        }
        return decoderName;
    }


    /**
     * Below API 23 this always returns false. Otherwise it looks for an exact profile and level
     * pair in the encoder's capabilities for mime. Only on a match does it write KEY_PROFILE and
     * KEY_LEVEL into format and return true, and a format changed here takes effect only if the
     * codec is configured with it afterwards.
     */
    public static boolean trySetProfileLevel(MediaCodec encoder, String mime, MediaFormat format, int profile, int level) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                MediaCodecInfo mediaCodecInfo = encoder.getCodecInfo();
                MediaCodecInfo.CodecCapabilities codecCapabilities = mediaCodecInfo.getCapabilitiesForType(mime);
                MediaCodecInfo.CodecProfileLevel[] profileLevels = codecCapabilities.profileLevels;
                // A null profile list counts as no support, and format is left unchanged.
                if (profileLevels == null) {
                    return false;
                }
                for (MediaCodecInfo.CodecProfileLevel codecProfileLevel : profileLevels) {
                    if (codecProfileLevel.profile == profile && codecProfileLevel.level == level) {
                        format.setInteger(MediaFormat.KEY_PROFILE, profile);
                        format.setInteger(MediaFormat.KEY_LEVEL, level);
                        return true;
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}

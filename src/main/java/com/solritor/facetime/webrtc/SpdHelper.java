/*
 * Rewrites an SDP description to ask the remote side for a smaller video stream. For VP8, VP9 and
 * H264 in turn, it finds the codec's first rtpmap line to learn its payload id. It then either
 * extends the first numeric fmtp line for that id with max-fr=10 and max-fs=600, or inserts a new
 * fmtp line right after the rtpmap line. A codec missing from the SDP leaves the text unchanged,
 * and every rewriting pass ends each line, including the last, with CRLF.
 */
package com.solritor.facetime.webrtc;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.SessionDescription;

public class SpdHelper {

    /**
     * The type is kept and only the text changes; each pass works on the previous pass's output.
     */
    public static SessionDescription requestSmallerVideoStream(SessionDescription sdp) {
        String sdpDescription = sdp.description;
        sdpDescription = limitVideoBitrate("VP8", sdpDescription);
        sdpDescription = limitVideoBitrate("VP9", sdpDescription);
        sdpDescription = limitVideoBitrate("H264", sdpDescription);
        return new SessionDescription(sdp.type, sdpDescription);
    }

    private static SdpCodec findCodecInSdpDescription(String codecName, String[] sdpLines) {
        // The codec name goes into the regex as is. For "a=rtpmap:96 VP8/90000" with VP8, group 1
        // is "96"; one or more "/number" parts are required.
        Pattern codecPattern = Pattern.compile("^a=rtpmap:(\\d+) " + codecName + "(/\\d+)+[\r]?$");
        for (int i = 0; i < sdpLines.length; i++) {
            Matcher codecMatcher = codecPattern.matcher(sdpLines[i]);
            if (codecMatcher.matches()) {
                // Only the first matching rtpmap line counts; its index sets where a new fmtp line
                // is inserted.
                return new SdpCodec(i, codecMatcher.group(1));
            }
        }
        // Null makes the caller return the description unchanged.
        return null;
    }

    private static String limitVideoBitrate(String codecName, String sdpDescription) {
        // Java's split drops trailing empty strings, so a final CRLF does not leave an empty last
        // element.
        final String[] lines = sdpDescription.split("\r\n");
        final SdpCodec sdpCodec = findCodecInSdpDescription(codecName, lines);
        if (sdpCodec == null) {
            return sdpDescription;
        }

        // Only fmtp lines that start with a key=number pair match, e.g. "a=fmtp:96 x=1" or
        // "a=fmtp:100 level-asymmetry-allowed=1"; a line like "a=fmtp:96 apt=..." with a
        // non-numeric value is skipped and a new line is added.
        final Pattern sdpPattern = Pattern.compile("^a=fmtp:" + sdpCodec.codecId + " [\\w-]+=\\d+.*[\r]?$");
        boolean lineFound = false;
        for (int i = 0; i < lines.length; i++) {
            Matcher matcher = sdpPattern.matcher(lines[i]);
            if (matcher.matches()) {
                lines[i] = updateFoundFmtpLine(lines[i]);
                lineFound = true;
                // Only the first matching fmtp line for the payload id is updated.
                break;
            }
        }

        final StringBuilder newSdpDescription = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            newSdpDescription.append(lines[i]).append("\r\n");

            // no fmtp line for this codec yet: add one right after its rtpmap line
            if (!lineFound) {
                if (i == sdpCodec.sdpLineIndex) {
                    String bitrateSet =
                            "a=fmtp:" + sdpCodec.codecId + " max-fr=10; max-fs=600";
                    newSdpDescription.append(bitrateSet).append("\r\n");
                }
            }
        }
        return newSdpDescription.toString();
    }

    private static String updateFoundFmtpLine(String line) {
        StringBuilder newMediaDescription = new StringBuilder(line);
        // The check looks for the substring anywhere in the line. "a=fmtp:96 x=1; max-fs=300"
        // gains only "; max-fr=10", and its own max-fs stays.
        if (!line.contains("max-fr")) {
            newMediaDescription.append("; max-fr=10");
        }
        if (!line.contains("max-fs")) {
            newMediaDescription.append("; max-fs=600");
        }
        return newMediaDescription.toString();
    }

    /**
     * Pairs the rtpmap line's index in the split lines with its payload id, kept as a string for
     * building patterns.
     */
    private static class SdpCodec {
        private final int sdpLineIndex;
        private final String codecId;

        private SdpCodec(int sdpLineIndex, String codecId) {
            this.sdpLineIndex = sdpLineIndex;
            this.codecId = codecId;
        }

    }
}

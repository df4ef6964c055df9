// Stand-in for org.webrtc.WebrtcUtil: the device flag and the video codec preference the call code sets and uses.
package org.webrtc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebrtcUtil {
    public static boolean isDevice;

    /**
     * Moves the payload types of codec to the front of the m=video line; without either the sdp is
     * returned unchanged.
     */
    public static String preferCodec(String sdp, String codec) {
        String[] lines = sdp.split("\r\n");
        Pattern rtpmap = Pattern.compile("^a=rtpmap:(\\d+) " + Pattern.quote(codec) + "(/\\d+)+$");
        List<String> preferred = new ArrayList<>();
        int videoLine = -1;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("m=")) {
                if (videoLine >= 0) {
                    break;
                }
                if (lines[i].startsWith("m=video ")) {
                    videoLine = i;
                }
            } else if (videoLine >= 0) {
                Matcher matcher = rtpmap.matcher(lines[i]);
                if (matcher.matches()) {
                    preferred.add(matcher.group(1));
                }
            }
        }
        if (preferred.isEmpty()) {
            return sdp;
        }
        List<String> parts = Arrays.asList(lines[videoLine].split(" "));
        List<String> line = new ArrayList<>(parts.subList(0, 3));
        List<String> others = new ArrayList<>(parts.subList(3, parts.size()));
        others.removeAll(preferred);
        line.addAll(preferred);
        line.addAll(others);
        lines[videoLine] = String.join(" ", line);
        return String.join("\r\n", lines) + "\r\n";
    }
}

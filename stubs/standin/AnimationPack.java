// Part of the outside-server stand-in: generates the placeholder animation pack it serves, in the
// format the app reads (AnimationSet.xml, animations/<type>/<list>/NNN.jpg, sounds/*.wav). Each
// frame is one solid shape on a colour of its type; each sound is a short tone.
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class AnimationPack {

    /** type, list, frame count, sound ("" for none), colour. */
    static final Object[][] LISTS = {
        {"idle", "idle1", 4, "", 0x8D6E63}, {"idle", "idle2", 3, "", 0xA1887F},
        {"speaking", "speaking1", 5, "", 0xEF6C00}, {"hello", "hello1", 4, "hello.wav", 0x43A047},
        {"poke_head", "poke_head1", 3, "poke.wav", 0x1E88E5}, {"poke_belly", "poke_belly1", 3, "poke.wav", 0x3949AB},
        {"tickle", "tickle1", 4, "tickle.wav", 0xD81B60}, {"paw", "paw1", 3, "", 0x00897B},
        {"tail", "tail1", 3, "", 0x7CB342}, {"sing", "sing1", 4, "", 0x8E24AA},
    };
    static final String[] SOUNDS = {"hello.wav", "poke.wav", "tickle.wav", "song.wav", "joke_free_1.wav",
        "joke_free_2.wav", "joke_free_3.wav", "joke_full_1.wav", "joke_full_2.wav", "joke_salt_1.wav",
        "joke_salt_2.wav", "response_1.wav", "response_2.wav"};

    private AnimationPack() {
    }

    static String animationSet(int width, int height) {
        StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='utf-8'?>\n<AnimationSet>\n")
            .append(String.format("<AnimationAttributes width='%d' height='%d' listening='listening.jpg'"
                + " splash='splash.jpg' videoSplash='video_splash.jpg'/>\n<AnimationTypes>\n", width, height));
        String open = null;
        for (Object[] l : LISTS) {
            if (!l[0].equals(open)) {
                xml.append(open == null ? "" : "</AnimationType>\n")
                    .append(String.format("<AnimationType name='%s' primaryList='%s'>", l[0], l[1]));
                open = (String) l[0];
            }
            xml.append(String.format("<AnimationList name='%s' count='%d'%s/>", l[1], l[2],
                "".equals(l[3]) ? "" : " sound='" + l[3] + "'"));
        }
        return xml.append("</AnimationType>\n</AnimationTypes>\n<Gestures>\n")
            .append("<Gesture name='touch'><Animation region='head' type='poke_head'/><Animation region='belly' type='poke_belly'/></Gesture>\n")
            .append("<Gesture name='tickle'><Animation region='belly' type='tickle'/></Gesture>\n</Gestures>\n<Regions>\n")
            .append("<Region name='head'><Rect x='3' y='1' width='4' height='4'/></Region>\n")
            .append("<Region name='belly'><Rect x='3' y='7' width='4' height='5'/></Region>\n</Regions>\n<AnimationSequences>\n")
            .append("<AnimationSequence name='dance'><Animation type='paw'/><Animation type='tail'/></AnimationSequence>\n")
            .append("<AnimationSequence name='song'><Animation type='sing'/><Animation type='idle'/></AnimationSequence>\n")
            .append("<AnimationSequence name='fullpack_jokes'><Animation type='speaking'/><Animation type='idle'/></AnimationSequence>\n")
            .append("<AnimationSequence name='saltpack_jokes'><Animation type='speaking'/><Animation type='idle'/></AnimationSequence>\n")
            .append("<AnimationSequence name='talking'><Animation type='speaking'/><Animation type='speaking'/><Animation type='idle'/></AnimationSequence>\n")
            .append("</AnimationSequences>\n</AnimationSet>\n").toString();
    }

    public static byte[] build(int width, int height) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "AnimationSet.xml", animationSet(width, height).getBytes(StandardCharsets.UTF_8));
            put(zip, "animations/splash.jpg", frame(width, height, 0xFFF3E0, 0, 1));
            put(zip, "animations/listening.jpg", frame(width, height, 0x26C6DA, 0, 1));
            put(zip, "animations/video_splash.jpg", frame(width, height, 0xFFFFFF, 0, 1));
            for (Object[] l : LISTS) {
                int count = (Integer) l[2];
                for (int i = 1; i <= count; i++) {
                    put(zip, String.format("animations/%s/%s/%03d.jpg", l[0], l[1], i), frame(width, height, (Integer) l[4], i, count));
                }
            }
            for (int i = 0; i < SOUNDS.length; i++) {
                put(zip, "sounds/" + SOUNDS[i], tone(330 + 55 * i, 0.6));
            }
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /** One solid disc on the type's colour; it moves down with the frame index. */
    static byte[] frame(int width, int height, int rgb, int index, int count) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(0x212121));
        int d = width / 3;
        g.fillOval((width - d) / 2, (height - d) * index / (count + 1), d, d);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** A plain placeholder picture of the given size. */
    static byte[] jpeg(int width, int height, int seed) throws IOException {
        return frame(width, height, seed & 0xFFFFFF, 1, 2);
    }

    /** A 16-bit mono 8000 Hz WAV tone. */
    static byte[] tone(double hz, double seconds) {
        int n = (int) (8000 * seconds);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(out, 36 + 2 * n, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, 8000, 4);
        le(out, 16000, 4);
        le(out, 2, 2);
        le(out, 16, 2);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(out, 2 * n, 4);
        for (int i = 0; i < n; i++) {
            le(out, (int) (12000 * Math.sin(2 * Math.PI * hz * i / 8000)), 2);
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((v >> (8 * i)) & 0xff);
        }
    }
}

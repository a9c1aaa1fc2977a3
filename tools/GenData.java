import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the game's data: /sprite.bin (40 sprite types), /level1.bin, /level2.bin, the
 * kill-quota level /level3.bin and the placeholder images. Run from the project root:
 * java tools/GenData.java
 */
public class GenData {
    static final String MAIN = "src/main/resources/";
    /**
     * An all-zero box for frames with no body or attack box. Many frames share this one array, so
     * it must never be modified.
     */
    static final int[] NONE = {0, 0, 0, 0};

    // One sprite type: its image (flat-colour regions), frames and actions.
    static class Sheet {
        int w, h;
        List<int[]> regions = new ArrayList<>(); // x, y, w, h, colour
        /**
         * The parts are optional. The body and attack boxes are always the last two, because the
         * writer stores f.length - 2 as the part count.
         */
        List<int[][]> frames = new ArrayList<>(); // parts..., then body box, attack box
        List<int[]> actions = new ArrayList<>(); // velX, velY, accelX, accelY, frame, ticks, ...

        Sheet(int w, int h) { this.w = w; this.h = h; }

        int region(int x, int y, int rw, int rh, int colour) {
            regions.add(new int[] {x, y, rw, rh, colour});
            return regions.size() - 1;
        }

        // A frame of one part, region r drawn with its bottom centre at the actor's feet.
        int frame(int r, int[] body, int[] attack) {
            int[] reg = regions.get(r);
            // The offsets are half the width and all of the height: a 20 x 44 region gives a part
            // at (-10, -44).
            return frame(new int[] {r, 0, -reg[2] / 2, -reg[3]}, body, attack);
        }

        int frame(int[] part, int[] body, int[] attack) {
            // A null part gives a frame with only its two boxes, written with a part count of 0.
            frames.add(part == null ? new int[][] {body, attack} : new int[][] {part, body, attack});
            return frames.size() - 1;
        }

        int invisible() { return frame(null, NONE, NONE); }

        // Action with extras (8.8 velocities) and (frame, ticks) points.
        void action(int velX, int velY, int accelX, int accelY, int... points) {
            int[] a = new int[4 + points.length];
            a[0] = velX; a[1] = velY; a[2] = accelX; a[3] = accelY;
            System.arraycopy(points, 0, a, 4, points.length);
            actions.add(a);
        }

        void still(int count, int... points) {
            // Repeats one action so that every action index up to count - 1 exists.
            for (int i = 0; i < count; i++) action(0, 0, 0, 0, points);
        }
    }

    static int[] box(int l, int t, int r, int b) { return new int[] {l, t, r, b}; }

    // A plain sheet: one w x h region; frame 0 body only, frame 1 body and attack box.
    static Sheet plain(int w, int h, int colour, int[] attack) {
        Sheet s = new Sheet(w, h);
        s.region(0, 0, w, h, colour);
        s.frame(0, box(-w / 2, -h, w / 2, 0), NONE);
        s.frame(0, box(-w / 2, -h, w / 2, 0), attack);
        return s;
    }

    public static void main(String[] args) throws IOException {
        Sheet[] sheets = new Sheet[40];
        int hero = 0xF0C040;
        // 0 hero: stand, walk, death (lying down)
        Sheet s = plain(20, 44, hero, NONE);
        // This is frame 2, since plain made frames 0 and 1. The death action below uses it.
        s.frame(new int[] {0, 4, 22, -20}, box(-22, -20, 22, 0), NONE);
        s.action(0, 0, 0, 0, 0, 10);
        s.action(768, 0, 0, 0, 0, 4);
        s.action(0, 0, 0, 0, 2, 20);
        sheets[0] = s;
        // 1 triggers and markers: only the teleport pad (action 3) shows; 9 and 10 are helpers
        s = new Sheet(16, 8);
        s.region(0, 0, 16, 8, 0x40F0F0);
        int hidden = s.invisible();
        s.frame(0, box(-8, -8, 8, 0), NONE);
        // Frame 0 is the hidden one, with no part and no boxes. Only action 3 shows frame 1.
        for (int a = 0; a <= 10; a++) s.action(0, 0, 0, 0, a == 3 ? 1 : hidden, 10);
        sheets[1] = s;
        // 2 hero in the air: jump, top, fall, special rise, hover, special fall
        s = plain(20, 44, hero, NONE);
        // In 8.8, 768 is 3 and -2048 is -8 pixels per tick, and 128 adds half a pixel each tick.
        s.action(768, -2048, 0, 128, 0, 12);
        s.action(768, 0, 0, 128, 0, 4);
        s.action(768, 512, 0, 128, 0, 10);
        s.action(0, -512, 0, 0, 0, 10);
        s.action(0, 0, 0, 0, 0, 10);
        s.action(0, 512, 0, 128, 0, 10);
        sheets[2] = s;
        // 3 hero's moves on 9 and 7; 4 hero casting
        s = plain(20, 44, hero, NONE);
        s.still(3, 0, 8);
        sheets[3] = s;
        s = plain(20, 44, hero, NONE);
        s.still(12, 0, 12);
        sheets[4] = s;
        // 5, 6 move effects in slot 2
        for (int t = 5; t <= 6; t++) {
            s = plain(32, 32, 0xFFFF80, NONE);
            s.still(2, 0, 10);
            sheets[t] = s;
        }
        // monsters, their attack forms and corpses; monster art faces left until mirrored
        int[][] kinds = {{7, 0x40B040}, {17, 0x308080}, {20, 0xA06020}, {23, 0x8040A0}, {26, 0x606060}};
        for (int[] k : kinds) {
            int t = k[0];
            s = plain(24, 32, k[1], box(-30, -28, 0, -4));
            int dead = s.frame(new int[] {0, 4, 16, -24}, box(-16, -24, 16, 0), NONE);
            // -256 is 1 pixel per tick to the left, the way the art faces.
            s.action(-256, 0, 0, 0, 0, 8);
            s.action(0, 0, 0, 0, 0, 8);
            s.action(0, 0, 0, 0, dead, 12);
            s.action(0, 0, 0, 0, dead, 10);
            // Frame 1 holds the attack box, so the hit is live for the middle 6 ticks.
            s.action(0, 0, 0, 0, 0, 4, 1, 6, 0, 4);
            sheets[t] = s;
            s = plain(24, 32, k[1], box(-30, -28, 0, -4));
            s.action(-512, 0, 0, 0, 0, 4, 1, 8, 0, 4);
            s.action(0, 0, 0, 0, 0, 8);
            sheets[t + 1] = s;
            // Type 26 gets no corpse sheet because 26 + 2 is 28, the keys and doors sheet.
            if (t != 26) {
                s = plain(24, 32, k[1], NONE);
                dead = s.frame(new int[] {0, 4, 16, -24}, box(-16, -24, 16, 0), NONE);
                s.still(2, dead, 12);
                sheets[t + 2] = s;
            }
        }
        // 9 to 16 skill projectiles, flying or standing, each with an attack box
        int[] skillColour = {0x80FFFF, 0xFF80FF, 0xFFFF00, 0xFF8000, 0x80FF80, 0x8080FF, 0xFF4040, 0xFFFFFF};
        for (int t = 9; t <= 16; t++) {
            // Type 10 stands still, and its attack box reaches from 10 to 60 pixels ahead.
            boolean slash = t == 10;
            s = new Sheet(slash ? 50 : 16, slash ? 36 : 12);
            s.region(0, 0, s.w, s.h, skillColour[t - 9]);
            s.frame(new int[] {0, 0, slash ? 10 : -8, slash ? -40 : -30},
                    box(-8, -30, 8, -18), slash ? box(10, -40, 60, -4) : box(-8, -30, 8, -18));
            for (int a = 0; a < 4; a++) s.action(slash ? 0 : 1536, 0, 0, 0, 0, 10);
            sheets[t] = s;
        }
        // 28 keys, doors and switches: each part of the sheet has its own colour
        s = new Sheet(48, 64);
        int door = s.region(0, 0, 32, 64, 0x805020);
        int key = s.region(32, 0, 12, 12, 0xFFE000);
        int lever = s.region(32, 16, 16, 24, 0xB0B0B0);
        int lit = s.region(32, 40, 16, 24, 0xFF4040);
        int jamb = s.region(0, 0, 4, 64, 0x805020);
        int closed = s.frame(door, box(-16, -64, 16, 0), NONE);
        // The open door draws only its 4-pixel jamb and has no body box.
        int open = s.frame(new int[] {jamb, 0, -16, -64}, NONE, NONE);
        int keyFrame = s.frame(key, box(-6, -12, 6, 0), NONE);
        int off = s.frame(lever, box(-8, -24, 8, 0), NONE);
        int on = s.frame(lit, box(-8, -24, 8, 0), NONE);
        // Level records use action 0 for the key, 1 for a closed door, 9 for the exit door and 10
        // for the switch. Action 2 plays the door opening, and 11 and 12 show the lit lever.
        for (int a = 0; a <= 21; a++) {
            if (a == 0) s.action(0, 0, 0, 0, keyFrame, 10);
            else if (a == 2) s.action(0, 0, 0, 0, closed, 6, open, 6);
            else if (a == 3 || a == 4) s.action(0, 0, 0, 0, open, 10);
            else if (a == 10) s.action(0, 0, 0, 0, off, 10);
            else if (a == 11 || a == 12) s.action(0, 0, 0, 0, on, 8);
            else s.action(0, 0, 0, 0, closed, 10);
        }
        sheets[28] = s;
        // 29 potion glow above the hero
        s = plain(24, 24, 0xC0FFC0, NONE);
        s.still(2, 0, 12);
        sheets[29] = s;
        // 30 to 36 bosses and their forms; 33 is level 2's, 34 and 35 its attacks
        for (int t = 30; t <= 36; t++) {
            s = plain(48, 64, 0xA040C0, box(-60, -50, 60, 0));
            int dead = s.frame(new int[] {0, 4, 32, -48}, box(-32, -48, 32, 0), NONE);
            // 34 and 35 are the attack forms. Frame 1 carries the 120-pixel-wide attack box.
            if (t == 34 || t == 35) s.action(0, 0, 0, 0, 0, 6, 1, 10, 0, 6);
            else s.action(0, 0, 0, 0, 0, 10);
            s.action(0, 0, 0, 0, dead, 20);
            s.still(6, 0, 10);
            sheets[t] = s;
        }
        // 37 drops: HP potion (action 0), MP potion (action 1)
        s = new Sheet(24, 12);
        s.region(0, 0, 12, 12, 0xFF3030);
        s.region(12, 0, 12, 12, 0x3060FF);
        s.frame(0, box(-6, -12, 6, 0), NONE);
        s.frame(1, box(-6, -12, 6, 0), NONE);
        s.action(0, 0, 0, 0, 0, 10);
        s.action(0, 0, 0, 0, 1, 10);
        sheets[37] = s;
        // 38 the special move's orb; 39 its wanderers, which hit in action 3
        s = plain(32, 32, 0xFFFFFF, NONE);
        s.still(4, 0, 16);
        sheets[38] = s;
        s = plain(24, 24, 0xE0E0FF, box(-40, -40, 40, 100));
        s.still(4, 0, 6);
        // Only action 3 shows frame 1, whose attack box reaches 100 pixels below the feet.
        s.actions.set(3, new int[] {0, 0, 0, 0, 1, 8});
        sheets[39] = s;
        // Every type not built above gets a grey sheet with 8 still actions, so all 40 types exist
        // in sprite.bin.
        for (int t = 0; t < 40; t++) {
            if (sheets[t] == null) {
                s = plain(16, 16, 0x808080, NONE);
                s.still(8, 0, 10);
                sheets[t] = s;
            }
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int t = 0; t < 40; t++) {
            s = sheets[t];
            out.writeShort(t);
            out.writeShort(s.regions.size());
            // Only x, y, w and h go into the file, and writeByte keeps their low 8 bits, so each
            // must fit in a byte.
            for (int[] r : s.regions) for (int i = 0; i < 4; i++) out.writeByte(r[i]);
            out.writeShort(s.frames.size());
            for (int[][] f : s.frames) {
                // A 0 byte, then the part count. Every part and box value follows as a single
                // byte.
                out.writeByte(0);
                out.writeByte(f.length - 2);
                for (int[] v : f) for (int b : v) out.writeByte(b);
            }
            out.writeShort(s.actions.size());
            for (int[] a : s.actions) {
                int points = (a.length - 4) / 2;
                // This byte holds the length of the rest of the action: the points byte, 2 per
                // point, the 0 byte and four shorts. Three points give 16.
                out.writeByte(2 * points + 10);
                out.writeByte(points);
                for (int i = 4; i < a.length; i++) out.writeByte(a[i]);
                out.writeByte(0);
                // The 8.8 movement values are shorts, so each must lie between -32768 and 32767.
                for (int i = 0; i < 4; i++) out.writeShort(a[i]);
            }
            BufferedImage img = new BufferedImage(s.w, s.h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            for (int[] r : s.regions) {
                g.setColor(new Color(r[4]));
                g.fillRect(r[0], r[1], r[2], r[3]);
                g.setColor(new Color(r[4]).darker());
                g.drawRect(r[0], r[1], r[2] - 1, r[3] - 1);
            }
            // Types 0, 2, 3 and 4 are the hero's sheets.
            if (t == 0 || (t >= 2 && t <= 4)) {
                g.setColor(Color.BLACK);
                g.fillRect(13, 6, 4, 4); // the eye shows which way the hero faces
            }
            write(img, MAIN + "sprite" + t + ".png");
        }
        write(MAIN + "sprite.bin", bytes.toByteArray());

        writeImages();
        writeLevels();
    }

    static void writeImages() throws IOException {
        int[][] digitSizes = {{11, 14}, {13, 21}};
        String[] names = {"digits_small.png", "digits_big.png"};
        for (int n = 0; n < 2; n++) {
            int w = digitSizes[n][0], h = digitSizes[n][1];
            BufferedImage img = new BufferedImage(w * 10, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setFont(new Font(Font.MONOSPACED, Font.BOLD, h));
            for (int d = 0; d < 10; d++) {
                g.setColor(n == 0 ? Color.WHITE : Color.YELLOW);
                g.drawString(String.valueOf(d), d * w + 1, h - 2);
            }
            write(img, MAIN + names[n]);
        }
        BufferedImage hit = new BufferedImage(256, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = hit.createGraphics();
        g.setColor(Color.WHITE);
        g.setStroke(new BasicStroke(3));
        // Four rings, one per 64-pixel cell, with diameters 8, 24, 40 and 56, each centred at (32,
        // 32) of its cell. For c = 1 that gives x 84, width 24 and centre 96.
        for (int c = 0; c < 4; c++) g.drawOval(c * 64 + 28 - c * 8, 28 - c * 8, 8 + c * 16, 8 + c * 16);
        write(hit, MAIN + "hit.png");
        // tile cells by type: 3 solid, 4 platform, 5 rising slope, 6 falling slope
        BufferedImage tiles = new BufferedImage(112, 16, BufferedImage.TYPE_INT_ARGB);
        g = tiles.createGraphics();
        g.setColor(new Color(0x906030));
        g.fillRect(48, 0, 16, 16);
        g.fillRect(64, 0, 16, 5);
        g.fillPolygon(new int[] {80, 96, 96}, new int[] {16, 0, 16}, 3);
        g.fillPolygon(new int[] {96, 112, 96}, new int[] {0, 16, 16}, 3);
        write(tiles, MAIN + "tiles.png");
    }

    // One 19-byte record: type, action, flag bits (1 faces left, 8 live), hp, variant,
    // params[0], params[1], then x, y, patrol begin, patrol end, params[2], params[3].
    static void rec(ByteArrayOutputStream out, int type, int action, int hp, int p0, int p1,
            int x, int y, int begin, int end, int p2, int p3) {
        // Flag byte 8 means live and facing right. The variant byte is always 0.
        int[] v = {type, action, 8, hp, 0, p0, p1};
        for (int b : v) out.write(b);
        for (int w : new int[] {x, y, begin, end, p2, p3}) {
            // Each field is a big-endian 16-bit value. write keeps the low 8 bits of each half.
            out.write(w >> 8);
            out.write(w);
        }
    }

    /**
     * These are records 0 to 4 of every level: the hero (type 0), then four type 1 helpers. The
     * record numbers in the level comments count from here.
     */
    static void helpers(ByteArrayOutputStream out, int x) {
        rec(out, 0, 0, 0, 0, 0, x, 255, 0, 0, 0, 0);
        rec(out, 1, 10, 0, 0, 0, x, 255, 0, 0, 0, 0);
        rec(out, 1, 9, 0, 0, 0, x, 255, 0, 0, 0, 0);
        rec(out, 1, 10, 0, 0, 0, x, 255, 0, 0, 0, 0);
        rec(out, 1, 10, 0, 0, 0, x, 255, 0, 0, 0, 0);
    }

    static byte[] level(byte[] map, int w, ByteArrayOutputStream records) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The header holds the width and height as shorts, 4 bytes in all. One byte per tile
        // follows, row by row.
        out.writeShort(w);
        out.writeShort(map.length / w);
        out.write(map);
        out.write(records.toByteArray());
        return bytes.toByteArray();
    }

    // A map 20 tiles high with ground in rows 16 to 19.
    static byte[] ground(int w) {
        byte[] map = new byte[w * 20];
        // Rows are 16 pixels tall, so the ground starts at y 256 and records at y 255 stand on it.
        for (int c = 0; c < w; c++) for (int r = 16; r < 20; r++) map[r * w + c] = 3;
        return map;
    }

    static void writeLevels() throws IOException {
        // Level 1, 100 tiles wide: wall, platform with the key, slope, doors, pit, monsters, exit.
        int w = 100;
        byte[] map = ground(w);
        map[14 * w + 14] = map[15 * w + 14] = map[14 * w + 15] = map[15 * w + 15] = 3;
        // Row 13's top is at y 208, so the key record at y 207 stands on the platform.
        for (int c = 20; c <= 24; c++) map[13 * w + c] = 4;
        map[15 * w + 30] = 5;
        for (int c = 31; c <= 37; c++) map[15 * w + c] = 3;
        map[15 * w + 38] = 6;
        // Clears columns 60 to 62 down to the bottom, making a pit from x 960 to 1007.
        for (int c = 60; c <= 62; c++) for (int r = 16; r < 20; r++) map[r * w + c] = 0;
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        helpers(r, 40);
        rec(r, 1, 6, 0, 10, 0, 180, 255, 0, 0, 0, 0);          // 5 story trigger, stage 10
        rec(r, 37, 0, 0, 0, 0, 300, 255, 0, 0, 0, 0);          // 6 HP potion
        rec(r, 28, 0, 0, 0, 1, 360, 207, 0, 0, 0, 0);          // 7 key, on the platform
        rec(r, 37, 1, 0, 0, 0, 330, 255, 0, 0, 0, 0);          // 8 MP potion
        rec(r, 28, 1, 0, 0, 1, 660, 255, 0, 0, 11, 0);         // 9 the key's door, stage 11
        rec(r, 28, 10, 0, 0, 2, 720, 255, 0, 0, 0, 0);         // 10 switch
        rec(r, 1, 10, 0, 0, 0, 40, 255, 0, 0, 0, 0);           // 11 helper
        rec(r, 28, 1, 0, 0, 2, 900, 255, 0, 0, 12, 0);         // 12 the switch's door, stage 12
        rec(r, 7, 0, 0, 0, 0, 1100, 255, 1050, 1200, 0, 0);    // 13 monster
        rec(r, 7, 0, 0, 0, 0, 1260, 255, 1210, 1340, 0, 0);    // 14 monster
        rec(r, 1, 3, 0, 99, 10, 1420, 255, 0, 0, 0, 0);        // 15 teleport arrival marker
        // params[2] and params[3] name the arrival point in the next level.
        rec(r, 1, 0, 0, 0, 0, 1550, 255, 0, 0, 160, 255);      // 16 exit to level 2 at (160, 255)
        write(MAIN + "level1.bin", level(map, w, r));

        // Level 2, 40 tiles wide: teleport pad and exit door back to level 1, the boss.
        w = 40;
        map = ground(w);
        r = new ByteArrayOutputStream();
        helpers(r, 160);
        rec(r, 1, 3, 0, 1, 1, 40, 255, 0, 0, 0, 0);            // 5 pad to level 1's marker 10
        rec(r, 28, 9, 0, 1, 3, 100, 255, 0, 0, 1300, 255);     // 6 exit door to level 1 (1300, 255)
        // params[2], 1000, becomes the gauge maximum that the tests check.
        rec(r, 33, 0, 0, 0, 0, 480, 255, 0, 0, 1000, 0);       // 7 boss, gauge 1000
        write(MAIN + "level2.bin", level(map, w, r));

        // Level 3, 30 tiles wide: a kill-quota level; two monsters in view right of where level
        // 1's exit put the hero (160, 255). The last kill ends the game.
        w = 30;
        map = ground(w);
        r = new ByteArrayOutputStream();
        helpers(r, 160);
        rec(r, 7, 0, 0, 0, 0, 230, 255, 180, 300, 0, 0);
        rec(r, 7, 0, 0, 0, 0, 270, 255, 180, 300, 0, 0);
        write(MAIN + "level3.bin", level(map, w, r));
    }

    static void write(BufferedImage img, String path) throws IOException {
        ImageIO.write(img, "png", new File(path));
    }

    static void write(String path, byte[] data) throws IOException {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
    }
}
